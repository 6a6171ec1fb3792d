/*
 * Holds a payment-type reply decoded by JsonResponseParser: an int ret plus five strings,
 * zhifubao, weixin, yinlian, xianxia and picture, each exposed through a plain getter and setter.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class PayType {
    /**
     * ret stays 0 unless the parsed response or a setter supplies another value.
     */
    private int ret;
    /**
     * These strings are stored as given, with no parsing or check here.
     */
    private String zhifubao;
    private String weixin;
    private String yinlian;
    private String xianxia;
    private String picture;


    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getZhifubao() {
        return zhifubao;
    }

    public void setZhifubao(String zhifubao) {
        this.zhifubao = zhifubao;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getYinlian() {
        return yinlian;
    }

    public void setYinlian(String yinlian) {
        this.yinlian = yinlian;
    }

    public String getXianxia() {
        return xianxia;
    }

    public void setXianxia(String xianxia) {
        this.xianxia = xianxia;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
