/*
 * Reduced order record with ordercode, totalprice, status and createtime only, all Strings, and
 * unlike Order it has no nested product list.
 */
package com.elrarix.winebank.bean;

/*会员最近订单*/
public class SimpleOrder {
    private String ordercode;
    private String totalprice;
    /**
     * status is text here, so compare it with equals against the server's values.
     */
    private String status;
    private String createtime;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
