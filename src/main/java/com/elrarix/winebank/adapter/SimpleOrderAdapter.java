/*
 * Renders SimpleOrder entries as compact rows with order number, price, createtime through
 * showTime, and a status label. Views are cached in a ViewHolder tag on first inflation and reused
 * when ListView recycles a row.
 */
package com.elrarix.winebank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.bean.SimpleOrder;
import com.elrarix.winebank.util.DateUtils;

import java.util.List;

/**
 * 用户详情页的最近订单：订单号、金额、下单时间、状态（同 Order.status："1" 待付款，"2" 待发货，"3" 待收货，"4" 已完成）。
 */
public class SimpleOrderAdapter extends ArrayAdapter<SimpleOrder> {

    /**
     * Layout id for new rows; it must provide order_code, order_money, order_time and
     * order_status.
     */
    private int resource;

    public SimpleOrderAdapter(Context context, int resource, List<SimpleOrder> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleOrder order = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.code = (TextView) view.findViewById(R.id.order_code);
            viewHolder.money = (TextView) view.findViewById(R.id.order_money);
            viewHolder.time = (TextView) view.findViewById(R.id.order_time);
            viewHolder.status = (TextView) view.findViewById(R.id.order_status);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.code.setText("订单号：" + order.getOrdercode());
        // The price string is prefixed with the yuan sign without any number formatting.
        viewHolder.money.setText("￥" + order.getTotalprice());
        viewHolder.time.setText(showTime(order.getCreatetime()));
        // status is compared as a String, so a numeric code must arrive as text. For example, "2"
        // maps to the awaiting-shipment label.
        String status = order.getStatus();
        if ("1".equals(status)) {
            viewHolder.status.setText("待付款");
        } else if ("2".equals(status)) {
            viewHolder.status.setText("待发货");
        } else if ("3".equals(status)) {
            viewHolder.status.setText("待收货");
        } else if ("4".equals(status)) {
            viewHolder.status.setText("已完成");
        } else {
            // Any code outside 1–4 is shown as the raw status text. This replaces whatever a
            // recycled row showed before.
            viewHolder.status.setText(status);
        }
        return view;
    }

    // createtime 是 Unix 秒时转成日期，否则原样显示
    private static String showTime(String time) {
        // Only an unbroken run of digits counts as a timestamp.
        if (time != null && time.matches("\\d+")) {
            return DateUtils.timedate(time);
        }
        return time;
    }

    class ViewHolder {
        TextView code;
        TextView money;
        TextView time;
        TextView status;
    }
}
