/*
 * Result type holding a list of TodayHot entries under newslist and an int round, beside ret and
 * msg, filled by JsonResponseParser as the xUtils annotation declares. When they are not set,
 * round stays 0 and newslist stays null, and this class checks neither.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.JsonResponseParser;
import com.elrarix.winebank.bean.TodayHot;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class TodayHotRet {
    private int ret;
    private String msg;
    private int round;
    private List<TodayHot> newslist;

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

    public int getRound() {
        return round;
    }

    public void setRound(int round) {
        this.round = round;
    }

    public List<TodayHot> getNewslist() {
        return newslist;
    }

    public void setNewslist(List<TodayHot> newslist) {
        this.newslist = newslist;
    }
}
