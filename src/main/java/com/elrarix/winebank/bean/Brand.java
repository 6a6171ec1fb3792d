/*
 * Data holder for a brand: a numeric id, a name and a picture string, each with a plain getter and
 * setter and no validation.
 */
package com.elrarix.winebank.bean;

/*品牌*/
public class Brand {
    private int id;
    private String name;
    private String picture;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
}
