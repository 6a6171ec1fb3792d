/*
 * Data holder for a saved product: id, name, picture, box price and a selected flag. It has the
 * same fields as Cartitem minus the quantity.
 */
package com.elrarix.winebank.bean;

/*收藏*/
public class Collect {
    private int pid;
    private String name;
    private String picture;
    /**
     * Price held as a string, exactly as assigned.
     */
    private String boxprice;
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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
