/*
 * Result type that mixes several string fields (balance, cowry, content, ordercounts), an int cy
 * and a nested CowryUsableNum object, filled through the JsonResponseParser named in the xUtils
 * annotation. Values such as balance and ordercounts are kept as strings. Any arithmetic or
 * formatting, for example with DoubleTrans.trans, needs the caller to parse them first, and a null
 * or non-numeric value fails at that point, not here.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.CowryUsableNum;
import com.elrarix.winebank.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class NumsRet {
    private int ret;
    private String msg;
    private String balance;
    private String cowry;
    private String content;
    private String ordercounts;
    /**
     * cy is a plain int, so it reads 0 when it is never set.
     */
    private int cy;
    private CowryUsableNum data;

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

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCowry() {
        return cowry;
    }

    public void setCowry(String cowry) {
        this.cowry = cowry;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOrdercounts() {
        return ordercounts;
    }

    public void setOrdercounts(String ordercounts) {
        this.ordercounts = ordercounts;
    }

    public int getCy() {
        return cy;
    }

    public void setCy(int cy) {
        this.cy = cy;
    }

    public CowryUsableNum getData() {
        return data;
    }

    public void setData(CowryUsableNum data) {
        this.data = data;
    }
}
