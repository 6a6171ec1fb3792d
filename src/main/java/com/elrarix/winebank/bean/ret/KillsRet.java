/*
 * Carries one response with start and end time strings, a long time value, an int type and a list
 * of KillGoods. The xUtils annotation tells the HTTP layer to build this class through
 * JsonResponseParser, so callers get a typed object instead of raw text. Each field has a plain
 * getter and setter with no logic, so null lists or strings pass through unchanged.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.JsonResponseParser;
import com.elrarix.winebank.bean.KillGoods;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class KillsRet {
    private int ret;
    private String msg;
    private String starttime;
    private String endtime;
    /**
     * Unlike starttime and endtime, which are kept as strings, time is a long, so no parsing
     * happens in this class.
     */
    private long time;
    private int type;
    private List<KillGoods> pros;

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

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<KillGoods> getPros() {
        return pros;
    }

    public void setPros(List<KillGoods> pros) {
        this.pros = pros;
    }
}
