/*
 * Reply with ret, msg, an int bannertime and a list of Banner items under data, decoded by
 * JsonResponseParser.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.Banner;
import com.elrarix.winebank.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class BannerRet {
    private int ret;
    private String msg;
    /**
     * An absent bannertime key leaves 0, so any use that needs a positive value should check it
     * first.
     */
    private int bannertime;
    /**
     * Null when data is missing, empty when it is an empty array; both must be handled before
     * indexing.
     */
    private List<Banner> data;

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

    public int getBannertime() {
        return bannertime;
    }

    public void setBannertime(int bannertime) {
        this.bannertime = bannertime;
    }

    public List<Banner> getData() {
        return data;
    }

    public void setData(List<Banner> data) {
        this.data = data;
    }
}
