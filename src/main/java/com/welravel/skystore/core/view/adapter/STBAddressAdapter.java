/*
 * Shows a list of address strings as checkbox rows, each checkbox mirroring the checked state that
 * the hosting list view holds for its position. A view holder keeps the checkbox lookup so
 * recycled rows skip findViewById.
 */
package com.welravel.skystore.core.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.welravel.skystore.core.R;

import java.util.List;

public class STBAddressAdapter extends ArrayAdapter<String> {

    public STBAddressAdapter(Context context, List<String> addresses) {
        // The layout resource of -1 is never inflated by ArrayAdapter because getView inflates
        // row_stb_address itself.
        super(context, -1, addresses);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_stb_address, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.stbCheckBox = (CheckBox) convertView.findViewById(R.id.check_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // parent must be an AbsListView. Its checked-item state is the source of truth, and the
        // row is set from it every time it is bound.
        viewHolder.stbCheckBox.setChecked(((AbsListView) parent).isItemChecked(position));
        viewHolder.stbCheckBox.setText(getItem(position));

        return convertView;
    }

    private static class ViewHolder {

        CheckBox stbCheckBox;

    }

}
