/*
 * Profile and account values for one user, decoded through JsonResponseParser. Numeric values come
 * in two kinds: identity, withdraw, couponqu and num are ints, while balance and integral are
 * Strings.
 */
package com.elrarix.winebank.bean;

import org.xutils.http.annotation.HttpResponse;

/**
 * An empty or non-JSON body yields null rather than an empty UserInfo, so read fields only after a
 * null check.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class UserInfo {
    /**
     * id and identity default to 0 when the JSON lacks them, and that 0 cannot be told from a real
     * 0.
     */
    private int id;
    private int identity;
    private String mobile;
    private String nickname;
    private String realname;
    private String email;
    private String face;
    /**
     * balance and integral are text; to compute with them parse first, e.g. "12.50" into a
     * BigDecimal keeps the cents exact where a float may not.
     */
    private String balance;
    /**
     * withdraw, couponqu and num are ints, so a non-numeric string for one of them makes fastjson
     * throw and the parser turns the whole result into null.
     */
    private int withdraw;
    private String integral;
    private int couponqu;
    private int num;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public int getWithdraw() {
        return withdraw;
    }

    public void setWithdraw(int withdraw) {
        this.withdraw = withdraw;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public int getCouponqu() {
        return couponqu;
    }

    public void setCouponqu(int couponqu) {
        this.couponqu = couponqu;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
