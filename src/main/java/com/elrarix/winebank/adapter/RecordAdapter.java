/*
 * Renders Withdraw entries as rows with the amount, the application time through showTime, and a
 * status label. New rows cache their three TextViews in a ViewHolder tag, and recycled rows reuse
 * it.
 */
package com.elrarix.winebank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.bean.Withdraw;
import com.elrarix.winebank.util.DateUtils;

import java.util.List;

/**
 * 提现记录行：金额、申请时间、状态（"0" 审核中，"1" 已到账，"2" 未通过，其他原样显示）。
 */
public class RecordAdapter extends ArrayAdapter<Withdraw> {

    /**
     * Layout id for new rows; it must contain withdraw_money, withdraw_time and withdraw_status.
     */
    private int resource;

    public RecordAdapter(Context context, int resource, List<Withdraw> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Withdraw withdraw = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.money = (TextView) view.findViewById(R.id.withdraw_money);
            viewHolder.time = (TextView) view.findViewById(R.id.withdraw_time);
            viewHolder.status = (TextView) view.findViewById(R.id.withdraw_status);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // The amount is always prefixed with "提现 ￥" as text, so it is shown exactly as the
        // Withdraw object holds it.
        viewHolder.money.setText("提现 ￥" + withdraw.getMoney());
        viewHolder.time.setText(showTime(withdraw.getCreatetime()));
        String status = withdraw.getStatus();
        // Comparing the literal with equals tolerates a null status, which falls through to the
        // last branch.
        if ("0".equals(status)) {
            viewHolder.status.setText("审核中");
        } else if ("1".equals(status)) {
            viewHolder.status.setText("已到账");
        } else if ("2".equals(status)) {
            viewHolder.status.setText("未通过");
        } else {
            // Unknown codes are shown raw rather than blank. For example, "3" is displayed as "3".
            viewHolder.status.setText(status);
        }
        return view;
    }

    // createtime 是 Unix 秒时转成日期，否则原样显示
    private static String showTime(String time) {
        if (time != null && time.matches("\\d+")) {
            return DateUtils.timedate(time);
        }
        return time;
    }

    class ViewHolder {
        TextView money;
        TextView time;
        TextView status;
    }
}
