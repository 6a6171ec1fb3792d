/*
 * Reply with ret, msg and a list of Card items under the key card, decoded by JsonResponseParser.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.Card;
import com.elrarix.winebank.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class CardRet {
    private int ret;
    private String msg;
    /**
     * Singular key holding a list; null if the server omits it.
     */
    private List<Card> card;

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

    public List<Card> getCard() {
        return card;
    }

    public void setCard(List<Card> card) {
        this.card = card;
    }
}
