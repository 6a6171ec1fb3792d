/*
 * Result wrapper for a single MessageList object, whereas LoginRet holds a list of them under the
 * same field name, message. Parsing is delegated to JsonResponseParser through the xUtils
 * annotation, and the class itself only stores values.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.JsonResponseParser;
import com.elrarix.winebank.bean.MessageList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class MessageListRet {
    private int ret;
    private String msg;
    private MessageList message;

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

    public MessageList getMessage() {
        return message;
    }

    public void setMessage(MessageList message) {
        this.message = message;
    }
}
