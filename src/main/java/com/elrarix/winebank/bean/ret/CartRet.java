/*
 * Reply with ret, msg and a list of Cartitem entries under the key cartlist, decoded through
 * JsonResponseParser.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.Cartitem;
import com.elrarix.winebank.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class CartRet {
    private int ret;
    private String msg;
    /**
     * Null when cartlist is absent, so an empty cart may arrive either as null or as an empty
     * list.
     */
    private List<Cartitem> cartlist;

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

    public List<Cartitem> getCartlist() {
        return cartlist;
    }

    public void setCartlist(List<Cartitem> cartlist) {
        this.cartlist = cartlist;
    }
}
