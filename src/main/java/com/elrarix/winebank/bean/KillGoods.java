/*
 * Holds one item's fields as decoded from JSON, with a getter and setter per field and no logic of
 * its own.
 */
package com.elrarix.winebank.bean;

/*秒杀商品*/
public class KillGoods {
    /**
     * An int, so a missing pid key leaves 0 rather than null.
     */
    private int pid;
    private String name;
    private String picture;
    /**
     * Prices and quantities are kept as the server's text, so comparing boxprice with oldboxprice,
     * or quantity with oldquantity, needs both parsed to numbers first.
     */
    private String boxprice;
    private String oldboxprice;
    private String quantity;
    private String oldquantity;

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

    public String getBoxprice() {
        return boxprice;
    }

    public void setBoxprice(String boxprice) {
        this.boxprice = boxprice;
    }

    public String getOldboxprice() {
        return oldboxprice;
    }

    public void setOldboxprice(String oldboxprice) {
        this.oldboxprice = oldboxprice;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getOldquantity() {
        return oldquantity;
    }

    public void setOldquantity(String oldquantity) {
        this.oldquantity = oldquantity;
    }
}
