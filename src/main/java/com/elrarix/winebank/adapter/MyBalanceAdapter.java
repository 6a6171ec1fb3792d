/*
 * Renders Record entries as balance rows with the same recycled-ViewHolder pattern, and a layout
 * with the same three ids as the cowry rows. The title is shown unchanged, createtime goes through
 * showTime, and money is given a sign prefix when it has none.
 */
package com.elrarix.winebank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.bean.Record;
import com.elrarix.winebank.util.DateUtils;

import java.util.List;

/**
 * 余额明细行：说明（title）、时间、金额（正数前加 "+"）。与酒宝明细共用 my_baby_list。
 */
public class MyBalanceAdapter extends ArrayAdapter<Record> {

    /**
     * Layout id inflated for new rows; it must provide record_title, record_time and record_num or
     * the holder fields stay null.
     */
    private int resource;

    public MyBalanceAdapter(Context context, int resource, List<Record> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Record record = getItem(position);
        View view;
        ViewHolder viewHolder;
        // Only a null convertView triggers inflation and lookups; otherwise the cached holder from
        // the tag is reused.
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
        viewHolder.title.setText(record.getTitle());
        viewHolder.time.setText(showTime(record.getCreatetime()));
        // Null money becomes an empty string before the sign check, so a missing amount shows as
        // '+'; '+3' and '-3' are kept as given.
        String money = record.getMoney() == null ? "" : record.getMoney();
        if (!money.startsWith("-") && !money.startsWith("+")) {
            money = "+" + money;
        }
        viewHolder.num.setText(money);
        return view;
    }

    // createtime 是 Unix 秒时转成日期，否则原样显示
    private static String showTime(String time) {
        // Only digit-only strings are formatted; null is returned as null.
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
