/*
 * Result type carrying a version string and a version_url string beside ret and msg, built through
 * JsonResponseParser. version is not parsed here. A plain string comparison would order "1.10"
 * before "1.9", so any ordering of versions needs numeric handling by the caller.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class UpdateRet {
    private int ret;
    private String msg;
    private String version;
    private String version_url;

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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion_url() {
        return version_url;
    }

    public void setVersion_url(String version_url) {
        this.version_url = version_url;
    }
}
