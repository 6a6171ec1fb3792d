/*
 * One product line of an order, the element type of Order's orderproduct list. It implements
 * Serializable with no serialVersionUID declared, so the JVM derives one from the class shape and
 * adding or removing a field changes it.
 */
package com.elrarix.winebank.bean;

import java.io.Serializable;

/*订单商品*/
public class OrderProduct implements Serializable {
    private String opid;
    private String name;
    private String price;
    private String num;
    private String picture;
    /**
     * An int, so an absent iscomment key reads as 0; the other fields are Strings and read as null
     * when absent.
     */
    private int iscomment;

    public String getOpid() {
        return opid;
    }

    public void setOpid(String opid) {
        this.opid = opid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getIscomment() {
        return iscomment;
    }

    public void setIscomment(int iscomment) {
        this.iscomment = iscomment;
    }
}
