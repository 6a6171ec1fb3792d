/*
 * Result type holding a list of OrderInfo under orders. OrderssRet uses the same field name orders
 * but with Order elements, so the two cannot stand in for each other when declaring a request's
 * result type. Parsing goes through JsonResponseParser.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.JsonResponseParser;
import com.elrarix.winebank.bean.OrderInfo;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class OrdersRet {
    private int ret;
    private String msg;
    private List<OrderInfo> orders;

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

    public List<OrderInfo> getOrders() {
        return orders;
    }

    public void setOrders(List<OrderInfo> orders) {
        this.orders = orders;
    }
}
