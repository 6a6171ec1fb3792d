/*
 * Result type whose orders list holds Order elements, not the OrderInfo elements of OrdersRet,
 * although both share the field name orders and the ret and msg pair. Choosing the wrong class
 * changes the element type the parser must build.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.JsonResponseParser;
import com.elrarix.winebank.bean.Order;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class OrderssRet {
    private int ret;
    private String msg;
    private List<Order> orders;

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

    public List<Order> getOrders() {
        return orders;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }
}
