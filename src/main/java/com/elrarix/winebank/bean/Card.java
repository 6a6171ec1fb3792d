/*
 * Serializable data holder for a bank card: id, mid, holder name, bank name and card number, with
 * one-to-one accessors.
 */
package com.elrarix.winebank.bean;

import java.io.Serializable;

/*银行卡*/
public class Card implements Serializable {
    private int id;
    private int mid;
    private String name;
    private String bank_name;
    /**
     * Stored as a String, so leading zeros and digit runs longer than an int or long can hold are
     * kept intact.
     */
    private String card_num;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getCard_num() {
        return card_num;
    }

    public void setCard_num(String card_num) {
        this.card_num = card_num;
    }
}
