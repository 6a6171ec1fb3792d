/*
 * Plain holder for one record: an int id plus ordercode, money and createtime as text, with no
 * logic beyond getters and setters.
 */
package com.elrarix.winebank.bean;

/*返利记录*/
public class Rebate {
    private int id;
    private String ordercode;
    /**
     * money and createtime are Strings as sent; a total over several records needs each value
     * parsed first.
     */
    private String money;
    private String createtime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrdercode() {
        return ordercode;
    }

    public void setOrdercode(String ordercode) {
        this.ordercode = ordercode;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
