/*
 * Multi-select grid of brand names. selected holds the chosen ids as strings in the order they
 * were picked, and each cell's click toggles its id and redraws the grid. Selected cells get a
 * highlighted background and red text. setItemSelected restores a selection from a comma-separated
 * string and getSelectItem produces one, so a selection can be saved and restored as text.
 */
package com.elrarix.winebank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.bean.Brand;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果筛选面板里的品牌格子，可多选。点一下选中，再点取消。
 * getSelectItem() 把选中的品牌 id 按选中顺序用逗号连起来（如 "3,7"），没有选中时为 ""。
 */
public class BrandAdapter2 extends ArrayAdapter<Brand> {

    private int resource;
    // 选中的品牌 id（字符串形式）
    private List<String> selected = new ArrayList<>();

    public BrandAdapter2(Context context, int resource, List<Brand> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Brand brand = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) view.findViewById(R.id.brand_text);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // Ids are compared as strings, matching what setItemSelected parses from its
        // comma-separated input.
        final String id = String.valueOf(brand.getId());
        viewHolder.text.setText(brand.getName());
        // Both branches set the background and the colour because cells are recycled. Setting only
        // the selected style would leave highlights on reused cells.
        if (selected.contains(id)) {
            viewHolder.text.setBackgroundResource(R.drawable.text_style);
            viewHolder.text.setTextColor(getContext().getResources().getColor(R.color.red));
        } else {
            viewHolder.text.setBackgroundResource(R.color.bg);
            viewHolder.text.setTextColor(getContext().getResources().getColor(R.color.black));
        }
        // A new listener is attached on every bind so that it captures this position's id,
        // replacing whatever listener a recycled cell had.
        viewHolder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.contains(id)) {
                    selected.remove(id);
                } else {
                    selected.add(id);
                }
                // Redraws every cell so the toggled cell's style is recomputed from selected.
                notifyDataSetChanged();
            }
        });
        return view;
    }

    public String getSelectItem() {
        StringBuilder ids = new StringBuilder();
        // Commas go only between ids, so [3,7] becomes "3,7", one id gives "3" and none gives "".
        for (int i = 0; i < selected.size(); i++) {
            if (i > 0)
                ids.append(",");
            ids.append(selected.get(i));
        }
        return ids.toString();
    }

    /**
     * 按逗号分隔的 id 串重新设置选中项，如 "3,7"；"0"（全部）不对应任何品牌。
     */
    public void setItemSelected(String ids) {
        // Replaces the previous selection rather than merging with it.
        selected.clear();
        if (ids != null) {
            for (String id : ids.split(",")) {
                id = id.trim();
                // Blanks from stray commas, the "0" all-brands value and repeats are skipped. For
                // example, " 3,,0,3,7" yields [3,7].
                if (!"".equals(id) && !"0".equals(id) && !selected.contains(id))
                    selected.add(id);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears every selection, after which getSelectItem returns "".
     */
    public void setItemUnSelected() {
        selected.clear();
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView text;
    }
}
