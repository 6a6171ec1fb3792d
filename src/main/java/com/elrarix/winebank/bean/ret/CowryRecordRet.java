/*
 * Carries one server reply whose CowryRecord entries sit under data; the annotation has xUtils
 * build it with JsonResponseParser, along with its status code and message.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.CowryRecord;
import com.elrarix.winebank.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class CowryRecordRet {
    private int ret;
    private String msg;
    /**
     * Null until setData runs, so check it before iterating.
     */
    private List<CowryRecord> data;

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

    public List<CowryRecord> getData() {
        return data;
    }

    public void setData(List<CowryRecord> data) {
        this.data = data;
    }
}
