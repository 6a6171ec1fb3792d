/*
 * Result type for one order: a single OrderInfo object and a pic string alongside ret and msg,
 * built by JsonResponseParser as named in the xUtils annotation. OrdersRet reuses OrderInfo for
 * list responses, so a change to OrderInfo affects both result types.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.JsonResponseParser;
import com.elrarix.winebank.bean.OrderInfo;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class OrderInfoRet {
    private int ret;
    private String msg;
    private String pic;
    private OrderInfo orderinfo;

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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public OrderInfo getOrderinfo() {
        return orderinfo;
    }

    public void setOrderinfo(OrderInfo orderinfo) {
        this.orderinfo = orderinfo;
    }
}
