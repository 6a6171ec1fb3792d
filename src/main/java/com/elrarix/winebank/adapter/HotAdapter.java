/*
 * Shows each popular search term in a single text cell. The given layout is inflated only when
 * there is no recycled view; otherwise the ViewHolder stored in its tag is reused.
 */
package com.elrarix.winebank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.bean.Content;

import java.util.List;

/**
 * 搜索页的热门搜索词格子。点击由 SearchActivity 的 OnItemClickListener 处理。
 */
public class HotAdapter extends ArrayAdapter<Content> {

    private int resource;

    public HotAdapter(Context context, int resource, List<Content> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Content content = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            // The holder caches this lookup so recycled cells skip findViewById.
            viewHolder.text = (TextView) view.findViewById(R.id.hot_text);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // The text is always overwritten, so a recycled cell never shows the previous term.
        viewHolder.text.setText(content.getContent());
        return view;
    }

    class ViewHolder {
        TextView text;
    }
}
