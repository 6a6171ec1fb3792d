/*
 * Third Goods list wrapper, this time with the list in a field named data, as RecordRet also does
 * for Record items. It holds only ret, msg and the list, with no derived values or checks.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.Goods;
import com.elrarix.winebank.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class ProductsRet2 {
    private int ret;
    private String msg;
    private List<Goods> data;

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

    public List<Goods> getData() {
        return data;
    }

    public void setData(List<Goods> data) {
        this.data = data;
    }
}
