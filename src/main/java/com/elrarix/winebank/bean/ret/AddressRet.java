/*
 * Reply carrying ret, msg and one Address under defaultaddress, decoded by JsonResponseParser.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.Address;
import com.elrarix.winebank.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class AddressRet {
    private int ret;
    private String msg;
    /**
     * Null when the server sends no defaultaddress, so the no-address case must be handled
     * separately from checking ret.
     */
    private Address defaultaddress;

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

    public Address getDefaultaddress() {
        return defaultaddress;
    }

    public void setDefaultaddress(Address defaultaddress) {
        this.defaultaddress = defaultaddress;
    }
}
