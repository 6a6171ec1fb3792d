/*
 * Reply with ret, msg and a list of Brand items under the key brands, decoded by
 * JsonResponseParser.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.Brand;
import com.elrarix.winebank.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class BrandsRet {
    private int ret;
    private String msg;
    /**
     * Null when the key is absent; an empty array yields an empty list instead.
     */
    private List<Brand> brands;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<Brand> getBrands() {
        return brands;
    }

    public void setBrands(List<Brand> brands) {
        this.brands = brands;
    }
}
