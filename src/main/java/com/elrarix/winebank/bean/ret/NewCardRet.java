/*
 * Result wrapper around one Card plus ret and msg, built by JsonResponseParser as the xUtils
 * annotation declares. The class adds no checks, so callers must handle a null card themselves.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.Card;
import com.elrarix.winebank.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class NewCardRet {
    private int ret;
    private String msg;
    private Card card;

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

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }
}
