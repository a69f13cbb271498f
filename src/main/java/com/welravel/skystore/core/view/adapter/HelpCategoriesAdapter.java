/*
 * Lists help menu entries, drawing an entry that has sub-items as a section header and any other
 * entry as a plain row.
 */
package com.welravel.skystore.core.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;

import java.util.List;

public class HelpCategoriesAdapter extends ArrayAdapter<MenuItemVO> {

    public HelpCategoriesAdapter(Context context, List<MenuItemVO> objects) {
        super(context, -1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemVO item = getItem(position);

        // A fresh row is inflated on every call and convertView is never reused, so a header
        // layout is never handed back for a plain row or the reverse.
        View rowView;
        if (item.getItems().size() > 0) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.item_help_category_header, parent, false);
            TextView textView = rowView.findViewById(R.id.txt_header);
            textView.setText(item.getLabel());
        } else {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.item_help_category, parent, false);
            TextView textView = rowView.findViewById(R.id.txt_help);
            textView.setText(item.getLabel());
        }
        return rowView;
    }
}
