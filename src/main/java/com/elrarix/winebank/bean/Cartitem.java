/*
 * Data holder for a shopping-cart line: product id, name, picture, box price, a quantity and a
 * selected flag. The accessors store values as given, with no bounds on quantity.
 */
package com.elrarix.winebank.bean;

/*购物车商品*/
public class Cartitem {
    private int pid;
    private String name;
    private String picture;
    /**
     * Kept as text, so totals such as boxprice times quantity need the string parsed first.
     */
    private String boxprice;
    private int quantity;
    /**
     * Defaults to false; it is set only through setSelected.
     */
    private boolean selected;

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

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
