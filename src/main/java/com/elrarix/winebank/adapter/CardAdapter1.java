/*
 * Builds one list row per bank card, showing the bank name, the holder and only the last four
 * digits of the card number. Recycled rows are reused through a ViewHolder.
 */
package com.elrarix.winebank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.bean.Card;

import java.util.List;

/**
 * 提现时选择银行卡的列表行：银行名、持卡人、卡号尾号。选中由 CardActivity2 的 OnItemClickListener 处理。
 */
public class CardAdapter1 extends ArrayAdapter<Card> {

    private int resource;

    public CardAdapter1(Context context, int resource, List<Card> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Card card = getItem(position);
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.bank_name = (TextView) view.findViewById(R.id.bank_name);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.num = (TextView) view.findViewById(R.id.num);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.bank_name.setText(card.getBank_name());
        holder.name.setText(card.getName());
        // A null number becomes "" so the length check below works on a string.
        String num = card.getCard_num() == null ? "" : card.getCard_num();
        // Numbers of four characters or fewer are shown whole, and longer ones keep the last four,
        // so "6222001234" becomes "1234". An empty number shows just the prefix.
        if (num.length() > 4) {
            num = num.substring(num.length() - 4);
        }
        holder.num.setText("尾号 " + num);
        return view;
    }

    class ViewHolder {
        TextView bank_name;
        TextView name;
        TextView num;
    }
}
