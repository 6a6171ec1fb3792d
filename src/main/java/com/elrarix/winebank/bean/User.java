/*
 * Pairs an int mid with a UserInfo object; it carries no parser annotation of its own, unlike
 * UserInfo.
 */
package com.elrarix.winebank.bean;

/*登录用户*/
public class User {
    private int mid;
    private UserInfo userInfo;

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
