/*
 * Generic reply carrying a ret code, msg, content and the ints mid, identity and audit, decoded
 * from JSON through JsonResponseParser.
 */
package com.elrarix.winebank.bean;

import org.xutils.http.annotation.HttpResponse;

/**
 * The parser returns null for an empty or non-JSON body, so code receiving a Result must allow for
 * null before reading ret.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class Result {
    /**
     * ret, mid, identity and audit are ints, so a key the server leaves out reads as 0.
     */
    private int ret;
    private String msg;
    private String content;
    private int mid;
    private int identity;
    private int audit;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public int getAudit() {
        return audit;
    }

    public void setAudit(int audit) {
        this.audit = audit;
    }
}
