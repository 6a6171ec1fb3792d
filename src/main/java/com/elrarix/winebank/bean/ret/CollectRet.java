/*
 * Reply with ret, msg and a list of Collect items under the key collections, decoded by
 * JsonResponseParser.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.Collect;
import com.elrarix.winebank.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class CollectRet {
    private int ret;
    private String msg;
    /**
     * Null when collections is absent and empty for an empty array, so check both before use.
     */
    private List<Collect> collections;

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

    public List<Collect> getCollections() {
        return collections;
    }

    public void setCollections(List<Collect> collections) {
        this.collections = collections;
    }
}
