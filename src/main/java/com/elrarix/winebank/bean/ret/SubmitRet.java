/*
 * Result of a submit call: order_no and total_fee, both strings, plus an errorarr list of
 * ErrorItem entries and the usual ret and msg. The nested ErrorItem class holds just one name per
 * entry. Because it is static, it needs no enclosing SubmitRet instance to be created.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class SubmitRet {
    private int ret;
    private String msg;
    private String order_no;
    private String total_fee;
    private List<ErrorItem> errorarr;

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

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public List<ErrorItem> getErrorarr() {
        return errorarr;
    }

    public void setErrorarr(List<ErrorItem> errorarr) {
        this.errorarr = errorarr;
    }

    /**
     * One entry of errorarr, holding only a name string with no other detail.
     */
    public static class ErrorItem {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
