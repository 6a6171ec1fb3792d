/*
 * One entry holding id, mid, title, picture, click, zan, url and istop, stored as decoded with
 * getters and setters only.
 */
package com.elrarix.winebank.bean;

/*今日热点*/
public class TodayHot {
    private int id;
    private int mid;
    private String title;
    private String picture;
    /**
     * click and zan are Strings, so adding to them needs parsing first, e.g. "12" must become 12
     * before adding 1 gives 13.
     */
    private String click;
    private String zan;
    private String url;
    /**
     * istop is an int; an absent key leaves 0, as it does for id and mid.
     */
    private int istop;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getClick() {
        return click;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public String getZan() {
        return zan;
    }

    public void setZan(String zan) {
        this.zan = zan;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIstop() {
        return istop;
    }

    public void setIstop(int istop) {
        this.istop = istop;
    }
}
