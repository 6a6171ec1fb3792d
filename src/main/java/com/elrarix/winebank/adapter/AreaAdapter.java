/*
 * Shows a list of Area options, drawing selected ones with red text on a light grey background. It
 * lets the host clear or query the selection flags, which are kept on the Area objects themselves.
 */
package com.elrarix.winebank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.bean.Area;

import java.util.List;

public class AreaAdapter extends ArrayAdapter<Area>{
    private int resource;
    private List<Area> areas;
    
    public AreaAdapter(Context context, int resource, List<Area> objects) {
        super(context, resource, objects);
        this.resource = resource;
        // The same list backs the adapter, so flag changes made here show in getView once the host
        // calls notifyDataSetChanged.
        areas = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Area area = getItem(position);  // 获取当前项的Area实例
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.linear = (LinearLayout) view.findViewById(R.id.simple_option_linear);
            viewHolder.option = (TextView) view.findViewById(R.id.simple_option);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.option.setText(area.getName());
        // Both branches set the text colour and the background, so a recycled row never keeps a
        // previous item's highlight.
        if(area.isSelected()){
            viewHolder.option.setTextColor(getContext().getResources().getColor(R.color.red));
            viewHolder.option.setBackgroundColor(0xFFEDEDED);
        } else{
            viewHolder.option.setTextColor(getContext().getResources().getColor(R.color.black));
            viewHolder.option.setBackgroundColor(0x00000000);
        }
        return view;
    }
    
    class ViewHolder {
        LinearLayout linear;
        TextView option;    // textView控件
    }
    /**
     * Clears every area's flag but does not refresh the list itself.
     */
    public void resetData(){
        for(Area area :areas){
            area.setSelected(false);
        }
    }
    /**
     * Returns the position of the first selected area, or 0 when none is selected, which looks the
     * same as the first item being selected.
     */
    public int getSelection(){
        for(Area area :areas){
            if(area.isSelected()){
                return getPosition(area);
            }
        }
        return 0;
    }
    
}
