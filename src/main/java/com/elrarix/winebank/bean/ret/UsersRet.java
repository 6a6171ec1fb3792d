/*
 * Result type holding a list of UserInfo under user and an int count, beside ret and msg, built
 * through JsonResponseParser. count is stored separately and is never derived from the list's
 * size, so the two can differ: for example, count can be 20 while user holds 10 entries.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.JsonResponseParser;
import com.elrarix.winebank.bean.UserInfo;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class UsersRet {
    private int ret;
    private String msg;
    private int count;
    private List<UserInfo> user;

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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<UserInfo> getUser() {
        return user;
    }

    public void setUser(List<UserInfo> user) {
        this.user = user;
    }
}
