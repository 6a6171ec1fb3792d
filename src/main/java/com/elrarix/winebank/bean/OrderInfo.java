/*
 * Holds the detail of one order: payment values plus the receiver's name, mobile and an address
 * split over provincename, cityname, countryname and address. Values are only stored, never joined
 * or validated.
 */
package com.elrarix.winebank.bean;

/*订单详情*/
public class OrderInfo {
    private String ordercode;
    /**
     * totalprice and paytime stay as text, so sums or date handling need explicit parsing.
     */
    private String totalprice;
    private String paytime;
    /**
     * The only int field; an absent paytype key leaves 0, which cannot be told apart from a 0 the
     * server actually sent.
     */
    private int paytype;
    private String receive_name;
    private String receive_mobile;
    /**
     * Showing a full address means joining provincename, cityname, countryname and address
     * yourself, and any of them may be null when its key is missing.
     */
    private String provincename;
    private String cityname;
    private String countryname;
    private String address;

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

    public String getPaytime() {
        return paytime;
    }

    public void setPaytime(String paytime) {
        this.paytime = paytime;
    }

    public int getPaytype() {
        return paytype;
    }

    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }

    public String getReceive_name() {
        return receive_name;
    }

    public void setReceive_name(String receive_name) {
        this.receive_name = receive_name;
    }

    public String getReceive_mobile() {
        return receive_mobile;
    }

    public void setReceive_mobile(String receive_mobile) {
        this.receive_mobile = receive_mobile;
    }

    public String getProvincename() {
        return provincename;
    }

    public void setProvincename(String provincename) {
        this.provincename = provincename;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getCountryname() {
        return countryname;
    }

    public void setCountryname(String countryname) {
        this.countryname = countryname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
