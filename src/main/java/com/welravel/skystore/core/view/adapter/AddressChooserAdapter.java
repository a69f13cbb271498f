/*
 * Shows each address as a one-line text row with a checkbox that mirrors the list view's own
 * checked state for that position, reusing rows through a view holder kept in the row's tag.
 */
package com.welravel.skystore.core.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.vo.client.AddressVO;

import java.util.List;

public class AddressChooserAdapter extends ArrayAdapter<AddressVO> {

    public AddressChooserAdapter(Context context, List<AddressVO> objects) {
        // The base class never inflates the -1 resource because getView builds each row itself.
        super(context, -1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressVO address = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_address_selection_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.changeAddressCheckbox = (CheckBox) convertView.findViewById(R.id.check_address);
            viewHolder.address = (TextView) convertView.findViewById(R.id.txt_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The parent must be an AbsListView; checking is held by its choice mode, so every bind,
        // recycled or new, resets the box from it.
        viewHolder.changeAddressCheckbox.setChecked(((AbsListView) parent).isItemChecked(position));
        viewHolder.address.setText(address.getOneLineAddress());
        return convertView;
    }

    private static class ViewHolder {
        TextView address;
        CheckBox changeAddressCheckbox;
    }

}
