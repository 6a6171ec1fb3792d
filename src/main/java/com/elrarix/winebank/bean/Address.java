/*
 * Plain data holder for a delivery address: receiver name and mobile, a three-level region given
 * both as province, city and country and as proname, cityname and countryname, a detail_address
 * line, and an is_default flag. It implements Serializable, so a whole Address can be passed
 * between components. None of the accessors validate or convert their values.
 */
package com.elrarix.winebank.bean;

import java.io.Serializable;

/*收货地址*/
public class Address implements Serializable {
    private int id;
    /**
     * Kept as a bare int; the code here does not link it to any other object.
     */
    private int mid;
    private String name;
    private String mobile;
    /**
     * province, city and country sit alongside proname, cityname and countryname; each setter
     * updates only its own field, so the two sets are not kept in step here.
     */
    private String province;
    private String city;
    private String country;
    private String proname;
    private String cityname;
    private String countryname;
    private String detail_address;
    /**
     * An int rather than a boolean, so callers must compare it against a number.
     */
    private int is_default;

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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProname() {
        return proname;
    }

    public void setProname(String proname) {
        this.proname = proname;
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

    public String getDetail_address() {
        return detail_address;
    }

    public void setDetail_address(String detail_address) {
        this.detail_address = detail_address;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }
}
