/*
 * Carries one server reply: the annotation tells xUtils to build it with JsonResponseParser, which
 * yields a status code, a message and the list of Content held under the name hots.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.Content;
import com.elrarix.winebank.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class ContentRet {
    private int ret;
    private String msg;
    /**
     * Null until setHots runs, so check it before iterating.
     */
    private List<Content> hots;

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

    public List<Content> getHots() {
        return hots;
    }

    public void setHots(List<Content> hots) {
        this.hots = hots;
    }
}
