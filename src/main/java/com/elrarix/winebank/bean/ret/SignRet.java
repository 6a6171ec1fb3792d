/*
 * Result type with integral kept as a String, signed as an int and days as a list of strings,
 * beside ret and msg. It is parsed through JsonResponseParser as the xUtils annotation declares.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class SignRet {
    private int ret;
    private String msg;
    private String integral;
    /**
     * signed is an int, not a boolean, so callers compare it against numbers themselves; it stays
     * 0 until it is set.
     */
    private int signed;
    private List<String> days;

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

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public int getSigned() {
        return signed;
    }

    public void setSigned(int signed) {
        this.signed = signed;
    }

    public List<String> getDays() {
        return days;
    }

    public void setDays(List<String> days) {
        this.days = days;
    }
}
