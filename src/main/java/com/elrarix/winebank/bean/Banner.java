/*
 * Data holder for a carousel item with three independent strings, picture, url and link; nothing
 * here ties them together or checks them.
 */
package com.elrarix.winebank.bean;

/*轮播图*/
public class Banner {
    private String picture;
    private String url;
    private String link;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
