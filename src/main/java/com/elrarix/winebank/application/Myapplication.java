/*
 * Holds global setup and the logged-in session. onCreate initialises xUtils and the ImageLoader
 * singleton with its default configuration before any screen loads images. It also stores the
 * current User and UserInfo, and each setter keeps the profile inside the User in sync with the
 * separate userInfo field.
 */
package com.elrarix.winebank.application;

import android.app.Application;

import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

/**
 * 应用入口：初始化xUtils和图片加载器，保存当前登录的用户
 */
public class Myapplication extends Application {

    private User user;
    private UserInfo userInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        // ImageLoader.getInstance() must be initialised before any displayImage call, hence here
        // at application start.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public User getLoginUser() {
        return user;
    }

    // 登录时用户资料随User一起带来，同时记下；退出登录传null
    public void setUser(User user) {
        // user is replaced even with null. userInfo is only overwritten by a non-null profile, so
        // after setUser(null) getUserInfo still returns the last stored profile.
        this.user = user;
        if (user != null && user.getUserInfo() != null) {
            this.userInfo = user.getUserInfo();
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        // A non-null profile is also written into the current User, so
        // getLoginUser().getUserInfo() matches getUserInfo(). A null profile clears only this
        // field.
        if (user != null && userInfo != null) {
            user.setUserInfo(userInfo);
        }
    }
}
