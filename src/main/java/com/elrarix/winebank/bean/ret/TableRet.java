/*
 * Result type for a table: the summary strings ordernum, totalfee and users, and a list of Row
 * entries that each have a name, a num and a total. Every numeric-looking value is a String.
 * Summing row totals or comparing them with totalfee needs parsing first: for example, "3" and
 * "12.5" must be converted before they can be added to give 15.5.
 */
package com.elrarix.winebank.bean.ret;

import com.elrarix.winebank.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class TableRet {
    private int ret;
    private String msg;
    private String ordernum;
    private String totalfee;
    private String users;
    private List<Row> list;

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

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public String getTotalfee() {
        return totalfee;
    }

    public void setTotalfee(String totalfee) {
        this.totalfee = totalfee;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public List<Row> getList() {
        return list;
    }

    public void setList(List<Row> list) {
        this.list = list;
    }

    /**
     * One row of list. num and total are Strings like the summary fields, and none of the three is
     * checked here. Being static, Row is created without a TableRet instance.
     */
    public static class Row {
        private String name;
        private String num;
        private String total;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }
    }
}
