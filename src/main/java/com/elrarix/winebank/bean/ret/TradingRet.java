/*
 * Result type that combines the summary strings name, face, total and totalfee with an info list
 * of SimpleOrder entries, plus the shared ret and msg. It is parsed through JsonResponseParser as
 * the xUtils annotation declares. total and totalfee are Strings, so turning them into shown
 * amounts, for example with Double.parseDouble and then DoubleTrans.trans, is left to the caller,
 * and a null or non-numeric value fails at that parse.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.JsonResponseParser;
import com.elrarix.winebank.bean.SimpleOrder;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class TradingRet {
    private int ret;
    private String msg;
    private String name;
    private String face;
    private String total;
    private String totalfee;
    private List<SimpleOrder> info;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTotalfee() {
        return totalfee;
    }

    public void setTotalfee(String totalfee) {
        this.totalfee = totalfee;
    }

    public List<SimpleOrder> getInfo() {
        return info;
    }

    public void setInfo(List<SimpleOrder> info) {
        this.info = info;
    }
}
