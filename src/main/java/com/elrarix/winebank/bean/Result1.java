/*
 * Another reply shape decoded by JsonResponseParser: a ret code plus one item's id, name, money,
 * picture and url.
 */
package com.elrarix.winebank.bean;

import org.xutils.http.annotation.HttpResponse;

/**
 * Shares only ret with Result, so the two are not interchangeable even though both go through the
 * same parser.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class Result1 {
    private int ret;
    private int id;
    private String name;
    /**
     * money stays text; id and ret default to 0 when absent.
     */
    private String money;
    private String picture;
    private String url;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
