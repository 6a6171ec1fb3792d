/*
 * Result type carrying a list of Record entries in data, beside ret and msg. JsonResponseParser,
 * named in the xUtils annotation, fills the fields. The class only stores the list and returns the
 * same list object from its getter, without copying it.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.JsonResponseParser;
import com.elrarix.winebank.bean.Record;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class RecordRet {
    private int ret;
    private String msg;
    private List<Record> data;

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

    public List<Record> getData() {
        return data;
    }

    public void setData(List<Record> data) {
        this.data = data;
    }
}
