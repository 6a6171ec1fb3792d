/*
 * Holds one order as returned in JSON, with its products nested as a list; no field is derived
 * from another, so totalprice is never recomputed from orderproduct.
 */
package com.elrarix.winebank.bean;

import java.util.List;

/*订单*/
public class Order {
    private String ordercode;
    private String totalprice;
    /**
     * paytype, status and crstatus are Strings here, while OrderInfo keeps paytype as an int, so
     * the same value is compared differently in the two classes.
     */
    private String paytype;
    private String status;
    private String crstatus;
    private String express_code;
    private String express_num;
    /**
     * Null when the JSON has no orderproduct key, but an empty list when the server sends an empty
     * array, so callers must handle both.
     */
    private List<OrderProduct> orderproduct;

    public String getOrdercode() {
        return ordercode;
    }

    public void setOrdercode(String ordercode) {
        this.ordercode = ordercode;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCrstatus() {
        return crstatus;
    }

    public void setCrstatus(String crstatus) {
        this.crstatus = crstatus;
    }

    public String getExpress_code() {
        return express_code;
    }

    public void setExpress_code(String express_code) {
        this.express_code = express_code;
    }

    public String getExpress_num() {
        return express_num;
    }

    public void setExpress_num(String express_num) {
        this.express_num = express_num;
    }

    public List<OrderProduct> getOrderproduct() {
        return orderproduct;
    }

    public void setOrderproduct(List<OrderProduct> orderproduct) {
        this.orderproduct = orderproduct;
    }
}
