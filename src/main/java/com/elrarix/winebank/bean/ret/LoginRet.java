/*
 * Login result holding the ret and msg pair, an int audit, a UserInfo object and a list of
 * MessageList entries. The annotation on the class makes xUtils build it through
 * JsonResponseParser when a request declares this as its result type. No field is checked or
 * defaulted here: missing nested objects stay null and missing ints stay 0.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.JsonResponseParser;
import com.elrarix.winebank.bean.MessageList;
import com.elrarix.winebank.bean.UserInfo;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class LoginRet {
    private int ret;
    private String msg;
    private int audit;
    private UserInfo userinfo;
    private List<MessageList> message;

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

    public int getAudit() {
        return audit;
    }

    public void setAudit(int audit) {
        this.audit = audit;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    public List<MessageList> getMessage() {
        return message;
    }

    public void setMessage(List<MessageList> message) {
        this.message = message;
    }
}
