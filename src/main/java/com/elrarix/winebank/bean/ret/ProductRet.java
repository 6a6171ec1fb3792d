/*
 * Result type for a Goods list stored under goods_list, the same field name SearchResultRet uses.
 * ProductsRet and ProductsRet2 hold the same Goods list type under productList and data instead.
 * The getter and setter names keep the underscore spelling of the field.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.Goods;
import com.elrarix.winebank.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class ProductRet {
    private int ret;
    private String msg;
    private List<Goods> goods_list;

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

    public List<Goods> getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(List<Goods> goods_list) {
        this.goods_list = goods_list;
    }
}
