/*
 * Result type holding a list of Withdraw entries under cashlist, beside ret and msg. The getter
 * returns the stored list itself, so any change a caller makes to it is seen by everyone who holds
 * this object.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.JsonResponseParser;
import com.elrarix.winebank.bean.Withdraw;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class WithdrawsRet {
    private int ret;
    private String msg;
    private List<Withdraw> cashlist;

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

    public List<Withdraw> getCashlist() {
        return cashlist;
    }

    public void setCashlist(List<Withdraw> cashlist) {
        this.cashlist = cashlist;
    }
}
