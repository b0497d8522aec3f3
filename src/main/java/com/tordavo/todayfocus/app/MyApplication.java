/*
 * Sets up the xUtils and image-loader libraries when the process starts, then restores the
 * logged-in User from preferences into one shared instance. onCreate must run before setUser or
 * getPreferencesConfig are useful, because preferencesConfig is only created there. setUser keeps
 * the in-memory user and the stored JSON in step, so the next start reads back the same user.
 */
package com.tordavo.todayfocus.app;

import android.app.Application;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.util.PreferencesConfig;

import org.xutils.x;

/**
 * 应用入口：初始化图片加载与网络框架，保存登录用户
 */
public class MyApplication extends Application {

    private static final String USER_KEY = "user";

    /**
     * Assigned in onCreate, so getInstance returns null until the application object has been
     * created.
     */
    private static MyApplication instance;

    private PreferencesConfig preferencesConfig;
    private User user;
    private boolean newVersion;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        preferencesConfig = new PreferencesConfig(this);
        String json = preferencesConfig.getString(USER_KEY);
        // isEmpty treats null and "" alike, so either a missing key or the "" that setUser(null)
        // writes leaves user null. Stored text that is not valid JSON for User makes Gson throw
        // here, inside onCreate.
        if (!TextUtils.isEmpty(json)) {
            user = new Gson().fromJson(json, User.class);
        }
    }

    public PreferencesConfig getPreferencesConfig() {
        return preferencesConfig;
    }

    /**
     * 当前登录用户，未登录为null
     */
    public User getLoginUser() {
        return user;
    }

    /**
     * 保存登录用户，null表示退出登录
     */
    public void setUser(User user) {
        this.user = user;
        // A logout stores "" instead of removing the key, and onCreate reads that back as no user.
        preferencesConfig.setString(USER_KEY, user == null ? "" : new Gson().toJson(user));
    }

    public void setNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }
}
