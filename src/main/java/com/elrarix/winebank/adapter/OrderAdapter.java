/*
 * Renders OrderInfo entries as order rows showing order number, total price, receiver name and
 * phone, full address, payment method and payment time. New rows look up six TextViews once and
 * cache them in a ViewHolder tag. Every field is refilled on each call, so a recycled row never
 * keeps data from its previous order.
 */
package com.elrarix.winebank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.bean.OrderInfo;
import com.elrarix.winebank.util.DateUtils;

import java.util.List;

/**
 * 销售订单行（代理商/服务商/酒庄的订单列表）：订单号、金额、收货人、收货地址、支付方式和支付时间。
 */
public class OrderAdapter extends ArrayAdapter<OrderInfo> {

    private int resource;

    public OrderAdapter(Context context, int resource, List<OrderInfo> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderInfo info = getItem(position);
        View view;
        ViewHolder viewHolder;
        // A recycled row reuses its cached holder; only freshly inflated rows pay for
        // findViewById.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.code = (TextView) view.findViewById(R.id.order_code);
            viewHolder.money = (TextView) view.findViewById(R.id.order_money);
            viewHolder.name = (TextView) view.findViewById(R.id.order_name);
            viewHolder.address = (TextView) view.findViewById(R.id.order_address);
            viewHolder.paytype = (TextView) view.findViewById(R.id.order_paytype);
            viewHolder.time = (TextView) view.findViewById(R.id.order_time);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.code.setText("订单号：" + info.getOrdercode());
        viewHolder.money.setText("￥" + info.getTotalprice());
        // Name and phone are joined with one space. Java string concatenation renders a null part
        // as the text "null".
        viewHolder.name.setText(info.getReceive_name() + " " + info.getReceive_mobile());
        // Province, city, county and street are concatenated with no separators between them.
        viewHolder.address.setText(info.getProvincename() + info.getCityname() + info.getCountryname() + info.getAddress());
        // Only codes 1, 2, 3 and 5 map to a label; any other value, including 4, clears the text.
        // Clearing it keeps a recycled row from showing a stale method.
        if (info.getPaytype() == 1) {
            viewHolder.paytype.setText("支付宝支付");
        } else if (info.getPaytype() == 2) {
            viewHolder.paytype.setText("微信支付");
        } else if (info.getPaytype() == 3) {
            viewHolder.paytype.setText("银行卡支付");
        } else if (info.getPaytype() == 5) {
            viewHolder.paytype.setText("线下转账");
        } else {
            viewHolder.paytype.setText("");
        }
        String paytime = info.getPaytime();
        // Null, empty and "0" all mean no payment time and show the unpaid label. Any other value
        // goes to DateUtils.timedate without the digit check the other adapters use.
        if (paytime == null || "".equals(paytime) || "0".equals(paytime)) {
            viewHolder.time.setText("未支付");
        } else {
            viewHolder.time.setText(DateUtils.timedate(paytime));
        }
        return view;
    }

    class ViewHolder {
        TextView code;
        TextView money;
        TextView name;
        TextView address;
        TextView paytype;
        TextView time;
    }
}
