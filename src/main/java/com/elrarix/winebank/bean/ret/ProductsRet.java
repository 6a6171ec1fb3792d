/*
 * Goods list result whose list field is named productList. It differs from ProductRet and
 * ProductsRet2 only in that field name, so each class fits only responses that use its own name
 * for the list.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.Goods;
import com.elrarix.winebank.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class ProductsRet {
    private int ret;
    private String msg;
    private List<Goods> productList;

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

    public List<Goods> getProductList() {
        return productList;
    }

    public void setProductList(List<Goods> productList) {
        this.productList = productList;
    }
}
