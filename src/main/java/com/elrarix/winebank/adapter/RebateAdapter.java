/*
 * Renders Rebate entries as rows with the source order number, createtime through showTime, and
 * the rebate amount. It uses the same inflate-once, tag-cached ViewHolder pattern as the other
 * list adapters.
 */
package com.elrarix.winebank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.bean.Rebate;
import com.elrarix.winebank.util.DateUtils;

import java.util.List;

/**
 * 返佣明细行：来源订单号、时间、返佣金额。
 */
public class RebateAdapter extends ArrayAdapter<Rebate> {

    /**
     * Layout id for new rows; it must contain rebate_code, rebate_time and rebate_money.
     */
    private int resource;

    public RebateAdapter(Context context, int resource, List<Rebate> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Rebate rebate = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.code = (TextView) view.findViewById(R.id.rebate_code);
            viewHolder.time = (TextView) view.findViewById(R.id.rebate_time);
            viewHolder.money = (TextView) view.findViewById(R.id.rebate_money);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.code.setText("订单号：" + rebate.getOrdercode());
        viewHolder.time.setText(showTime(rebate.getCreatetime()));
        // The '+' is added unconditionally, with no check of whether money already carries a sign,
        // unlike the balance and cowry rows.
        viewHolder.money.setText("+" + rebate.getMoney());
        return view;
    }

    // createtime 是 Unix 秒时转成日期，否则原样显示
    private static String showTime(String time) {
        // Digit-only times are formatted; anything else, null included, passes through.
        if (time != null && time.matches("\\d+")) {
            return DateUtils.timedate(time);
        }
        return time;
    }

    class ViewHolder {
        TextView code;
        TextView time;
        TextView money;
    }
}
