/*
 * Data holder for a product: id, name, picture, three price strings (price, formerPrice, boxprice)
 * and two int counts (sales and num). Every accessor stores or returns its field unchanged.
 */
package com.elrarix.winebank.bean;

/*商品*/
public class Goods {
    private int pid;
    private String name;
    private String picture;
    /**
     * All three prices are Strings, so comparing or summing them needs parsing, and an unparsable
     * value must be handled by the caller.
     */
    private String price;
    private String formerPrice;
    private String boxprice;
    /**
     * sales and num are ints and default to 0 when never set.
     */
    private int sales;
    private int num;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFormerPrice() {
        return formerPrice;
    }

    public void setFormerPrice(String formerPrice) {
        this.formerPrice = formerPrice;
    }

    public String getBoxprice() {
        return boxprice;
    }

    public void setBoxprice(String boxprice) {
        this.boxprice = boxprice;
    }

    public int getSales() {
        return sales;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
