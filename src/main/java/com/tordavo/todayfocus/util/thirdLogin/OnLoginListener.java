package com.tordavo.todayfocus.util.thirdLogin;

import java.util.HashMap;

/**
 * 授权登录的回调监听接口
 * 
 * */
public interface OnLoginListener {

	/**
	 * 如果已经有帐号登录过，不再弹出注册窗口
	 * 
	 * @param platform
	 * @param res
	 * @return 返回true_表示执行登录，返回false表示取消登录
	 * */
	public boolean onSignin(String platform, HashMap<String, Object> res);
	
	/**
	 * 如果需要把注册的信息注册到第三方，还需要实现该接口
	 */
	public boolean onSignUp(UserInfo info);
}
