package com.tordavo.todayfocus.util.thirdLogin;

/**
 * 注册到第三方平台时的用户信息（OnLoginListener.onSignUp 的参数）
 */
public class UserInfo {
}
