/*
 * Plain holder for one record: an int id plus money, status and createtime as text, with getters
 * and setters only.
 */
package com.elrarix.winebank.bean;

/*提现记录*/
public class Withdraw {
    private int id;
    private String money;
    /**
     * status is a String, so checks against it use equals on the exact text the server sends.
     */
    private String status;
    private String createtime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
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
