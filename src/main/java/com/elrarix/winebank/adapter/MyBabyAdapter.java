/*
 * Renders CowryRecord entries as list rows, reusing recycled rows through a ViewHolder kept in
 * each row's tag. getView fills three TextViews: the gettype text unchanged, the createtime
 * through showTime, and the cowry amount with a sign forced in front.
 */
package com.elrarix.winebank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.bean.CowryRecord;
import com.elrarix.winebank.util.DateUtils;

import java.util.List;

/**
 * 酒宝明细行：来源/用途（gettype 原文）、时间、酒宝数（正数前加 "+"）。
 */
public class MyBabyAdapter extends ArrayAdapter<CowryRecord> {

    /**
     * Row layout id, inflated directly in getView so the holder can be attached; it must contain
     * record_title, record_time and record_num.
     */
    private int resource;

    public MyBabyAdapter(Context context, int resource, List<CowryRecord> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CowryRecord record = getItem(position);
        View view;
        ViewHolder viewHolder;
        // Views are looked up only when a row is first inflated; a recycled convertView is assumed
        // to carry the holder this method set.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.record_title);
            viewHolder.time = (TextView) view.findViewById(R.id.record_time);
            viewHolder.num = (TextView) view.findViewById(R.id.record_num);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.title.setText(record.getGettype());
        viewHolder.time.setText(showTime(record.getCreatetime()));
        // A null amount becomes an empty string so startsWith cannot fail; unsigned values get a
        // leading '+'. For example, '12' shows '+12', '-5' stays '-5', and null shows '+'.
        String cowry = record.getCowry() == null ? "" : record.getCowry();
        if (!cowry.startsWith("-") && !cowry.startsWith("+")) {
            cowry = "+" + cowry;
        }
        viewHolder.num.setText(cowry);
        return view;
    }

    // createtime 是 Unix 秒时转成日期，否则原样显示
    private static String showTime(String time) {
        // matches needs the whole string to be one or more digits, so an empty string or a
        // negative number is shown unchanged.
        if (time != null && time.matches("\\d+")) {
            return DateUtils.timedate(time);
        }
        return time;
    }

    class ViewHolder {
        TextView title;
        TextView time;
        TextView num;
    }
}
