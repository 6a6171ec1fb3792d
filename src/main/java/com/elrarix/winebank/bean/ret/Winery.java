/*
 * Result type with three string fields, one, two and three, beside ret and msg, parsed through
 * JsonResponseParser as the xUtils annotation declares. Its name lacks the Ret suffix of the other
 * result types, but it carries the same annotation and the same ret and msg pair, and its fields
 * stay null when not set.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class Winery {
    private int ret;
    private String msg;
    private String one;
    private String two;
    private String three;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getOne() {
        return one;
    }

    public void setOne(String one) {
        this.one = one;
    }

    public String getTwo() {
        return two;
    }

    public void setTwo(String two) {
        this.two = two;
    }

    public String getThree() {
        return three;
    }

    public void setThree(String three) {
        this.three = three;
    }
}
