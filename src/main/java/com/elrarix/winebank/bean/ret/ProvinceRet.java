/*
 * Result type holding a list of Area entries under province, with the common ret and msg pair,
 * built by JsonResponseParser as the xUtils annotation declares. The list is returned as stored,
 * so callers see null rather than an empty list when it is unset.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.Area;
import com.elrarix.winebank.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class ProvinceRet {
    private int ret;
    private String msg;
    private List<Area> province;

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

    public List<Area> getProvince() {
        return province;
    }

    public void setProvince(List<Area> province) {
        this.province = province;
    }
}
