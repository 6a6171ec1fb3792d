/*
 * Holds one saving record as three strings, cowry, createtime and gettype, each read and written
 * only through its own getter and setter.
 */
package com.elrarix.winebank.bean;

/*存钱记录*/
public class CowryRecord {
    private String cowry;
    private String createtime;
    private String gettype;

    public String getCowry() {
        return cowry;
    }

    public void setCowry(String cowry) {
        this.cowry = cowry;
    }

    public String getGettype() {
        return gettype;
    }

    public void setGettype(String gettype) {
        this.gettype = gettype;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
