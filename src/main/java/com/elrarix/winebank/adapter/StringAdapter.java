/*
 * Shows plain strings as rows by writing each item into one TextView, caching that view in a
 * ViewHolder tag. The row layout passed to the constructor must contain record_text.
 */
package com.elrarix.winebank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.winebank.R;

import java.util.List;

/**
 * 搜索页的最近搜索记录列表。点击由 SearchActivity 的 OnItemClickListener 处理。
 */
public class StringAdapter extends ArrayAdapter<String> {

    /**
     * Layout id inflated for each new row.
     */
    private int resource;

    public StringAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String text = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            // The only lookup per inflated row; recycled rows skip it by reading the tag.
            viewHolder.text = (TextView) view.findViewById(R.id.record_text);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.text.setText(text);
        return view;
    }

    class ViewHolder {
        TextView text;
    }
}
