/*
 * Reply for a freight request: ret, msg, totalfreight as text, the ints ifcanoffline and
 * iscanonline, the doubles offlinefee and onlinefee, a cowryUseMsg string, a nested CowryGetMsg
 * with its own ret and msg, and a list of ErrorItem names.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class FreightRet {
    private int ret;
    private String msg;
    /**
     * totalfreight is text while offlinefee and onlinefee are doubles, so combining them needs a
     * parse, e.g. "10.5" plus 2.0 gives 12.5 only after Double.parseDouble.
     */
    private String totalfreight;
    /**
     * The spellings differ, ifcanoffline against iscanonline, so renaming either to match the
     * other changes which JSON key it binds to; an absent key leaves 0.
     */
    private int ifcanoffline;
    private int iscanonline;
    /**
     * Doubles, so fee sums can show binary rounding, e.g. 0.1 + 0.2 gives 0.30000000000000004;
     * format before showing.
     */
    private double offlinefee;
    private double onlinefee;
    private String cowryUseMsg;
    /**
     * Nested object with its own ret, separate from the outer ret; null when the key is absent.
     */
    private CowryGetMsg cowryGetMsg;
    /**
     * Null when errorarr is absent and empty for an empty array, so test both before reading
     * names.
     */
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

    public String getTotalfreight() {
        return totalfreight;
    }

    public void setTotalfreight(String totalfreight) {
        this.totalfreight = totalfreight;
    }

    public int getIfcanoffline() {
        return ifcanoffline;
    }

    public void setIfcanoffline(int ifcanoffline) {
        this.ifcanoffline = ifcanoffline;
    }

    public int getIscanonline() {
        return iscanonline;
    }

    public void setIscanonline(int iscanonline) {
        this.iscanonline = iscanonline;
    }

    public double getOfflinefee() {
        return offlinefee;
    }

    public void setOfflinefee(double offlinefee) {
        this.offlinefee = offlinefee;
    }

    public double getOnlinefee() {
        return onlinefee;
    }

    public void setOnlinefee(double onlinefee) {
        this.onlinefee = onlinefee;
    }

    public String getCowryUseMsg() {
        return cowryUseMsg;
    }

    public void setCowryUseMsg(String cowryUseMsg) {
        this.cowryUseMsg = cowryUseMsg;
    }

    public CowryGetMsg getCowryGetMsg() {
        return cowryGetMsg;
    }

    public void setCowryGetMsg(CowryGetMsg cowryGetMsg) {
        this.cowryGetMsg = cowryGetMsg;
    }

    public List<ErrorItem> getErrorarr() {
        return errorarr;
    }

    public void setErrorarr(List<ErrorItem> errorarr) {
        this.errorarr = errorarr;
    }

    /**
     * Static so it can be built without an outer FreightRet instance.
     */
    public static class CowryGetMsg {
        private int ret;
        private String msg;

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
    }

    /**
     * Keeps only name; other keys in each errorarr element are dropped during mapping.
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
