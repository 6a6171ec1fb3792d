/*
 * Plain holder for one record: an int id plus title, money and createtime as text, with getters
 * and setters only.
 */
package com.elrarix.winebank.bean;

/*余额记录*/
public class Record {
    private int id;
    private String title;
    /**
     * money is a String, so e.g. "5.00" must be parsed to a number before it can be added to other
     * records.
     */
    private String money;
    private String createtime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
