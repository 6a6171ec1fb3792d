/*
 * Result type for a list of Rebate items kept in a field named list, the same name LikeRet and
 * TableRet use for their own element types. Parsing goes through JsonResponseParser, as the xUtils
 * annotation declares.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.JsonResponseParser;
import com.elrarix.winebank.bean.Rebate;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class RebatesRet {
    private int ret;
    private String msg;
    private List<Rebate> list;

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

    public List<Rebate> getList() {
        return list;
    }

    public void setList(List<Rebate> list) {
        this.list = list;
    }
}
