/*
 * Carries the switches and content for a set of screen features, decoded from an HTTP response by
 * JsonResponseParser. Most features are an int field, and several are paired with an image string
 * and a url string. It also holds Ad and brand lists of Result1 and one TodayHot item. The class
 * only stores values and every member is a plain getter or setter, so any meaning of the switch
 * values lives in the code that reads them.
 */
package com.elrarix.winebank.bean;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * The annotation makes xUtils run JsonResponseParser on the response when this class is the
 * requested result type.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class Onoff {
    private String AdImg;
    /**
     * Int fields that are never set keep Java's default of 0.
     */
    private int AdOn;
    private int AdZD;
    private int Adum;
    private int secKill;
    /**
     * Ad and brand share the Result1 element type, and both stay null until their setters are
     * called.
     */
    private List<Result1> Ad;
    private List<Result1> brand;
    private TodayHot newsOne;
    private int hotMobile;//热销手机打开关闭
    private int cowty;//存钱打开关闭
    private int wineAgent;//名酒代理打开关闭
    /**
     * jinshiyuan is an int like the commented switches around it, and it is paired with
     * jinshiyuan_image and jinshiyuan_url below.
     */
    private int jinshiyuan;
    /**
     * Each _image and _url pair shares a prefix with an int field above. The strings are stored
     * separately from that int, and nothing here ties their values together.
     */
    private String cowty_image;
    private String cowty_url;
    private String wineAgent_image;
    private String wineAgent_url;
    private String jinshiyuan_image;
    private String jinshiyuan_url;
    private int todayHotNews;//今日热点打开关闭
    private int wineRanking;//酒排名打开关闭
    private int huangjinjiu;//黄金酒打开关闭
    private String huangjinjiu_image;
    private String huangjinjiu_url;//跳转地址


    public int getHuangjinjiu() {
        return huangjinjiu;
    }

    public void setHuangjinjiu(int huangjinjiu) {
        this.huangjinjiu = huangjinjiu;
    }

    public String getHuangjinjiu_image() {
        return huangjinjiu_image;
    }

    public void setHuangjinjiu_image(String huangjinjiu_image) {
        this.huangjinjiu_image = huangjinjiu_image;
    }

    public String getHuangjinjiu_url() {
        return huangjinjiu_url;
    }

    public void setHuangjinjiu_url(String huangjinjiu_url) {
        this.huangjinjiu_url = huangjinjiu_url;
    }

    public int getTodayHotNews() {
        return todayHotNews;
    }

    public void setTodayHotNews(int todayHotNews) {
        this.todayHotNews = todayHotNews;
    }

    public int getWineRanking() {
        return wineRanking;
    }

    public void setWineRanking(int wineRanking) {
        this.wineRanking = wineRanking;
    }

    public int getHotMobile() {
        return hotMobile;
    }

    public void setHotMobile(int hotMobile) {
        this.hotMobile = hotMobile;
    }

    public int getCowty() {
        return cowty;
    }

    public void setCowty(int cowty) {
        this.cowty = cowty;
    }

    public int getWineAgent() {
        return wineAgent;
    }

    public void setWineAgent(int wineAgent) {
        this.wineAgent = wineAgent;
    }

    public int getJinshiyuan() {
        return jinshiyuan;
    }

    public void setJinshiyuan(int jinshiyuan) {
        this.jinshiyuan = jinshiyuan;
    }

    public String getCowty_image() {
        return cowty_image;
    }

    public void setCowty_image(String cowty_image) {
        this.cowty_image = cowty_image;
    }

    public String getCowty_url() {
        return cowty_url;
    }

    public void setCowty_url(String cowty_url) {
        this.cowty_url = cowty_url;
    }

    public String getWineAgent_image() {
        return wineAgent_image;
    }

    public void setWineAgent_image(String wineAgent_image) {
        this.wineAgent_image = wineAgent_image;
    }

    public String getWineAgent_url() {
        return wineAgent_url;
    }

    public void setWineAgent_url(String wineAgent_url) {
        this.wineAgent_url = wineAgent_url;
    }

    public String getJinshiyuan_image() {
        return jinshiyuan_image;
    }

    public void setJinshiyuan_image(String jinshiyuan_image) {
        this.jinshiyuan_image = jinshiyuan_image;
    }

    public String getJinshiyuan_url() {
        return jinshiyuan_url;
    }

    public void setJinshiyuan_url(String jinshiyuan_url) {
        this.jinshiyuan_url = jinshiyuan_url;
    }

    public int getAdOn() {
        return AdOn;
    }

    /**
     * The field is AdOn and the parameter is adOn, so the names differ by case and the bare
     * assignment writes the field without this. The setters for AdZD, AdImg and Adum rely on the
     * same case difference.
     */
    public void setAdOn(int adOn) {
        AdOn = adOn;
    }

    public int getAdZD() {
        return AdZD;
    }

    public void setAdZD(int adZD) {
        AdZD = adZD;
    }

    public String getAdImg() {
        return AdImg;
    }

    public void setAdImg(String adImg) {
        AdImg = adImg;
    }

    public int getAdum() {
        return Adum;
    }

    public void setAdum(int adum) {
        Adum = adum;
    }

    public int getSecKill() {
        return secKill;
    }

    public void setSecKill(int secKill) {
        this.secKill = secKill;
    }

    /**
     * newsOne holds a single TodayHot object, not a list as Ad and brand do.
     */
    public TodayHot getNewsOne() {
        return newsOne;
    }

    public void setNewsOne(TodayHot newsOne) {
        this.newsOne = newsOne;
    }

    public List<Result1> getAd() {
        return Ad;
    }

    public void setAd(List<Result1> ad) {
        Ad = ad;
    }

    public List<Result1> getBrand() {
        return brand;
    }

    public void setBrand(List<Result1> brand) {
        this.brand = brand;
    }
}
