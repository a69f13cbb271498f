/*
 * Renders each address as a row with a checkbox and a one-line summary. The checkbox state is not
 * stored; it is taken from the parent list's checked position each time a row is bound. Rows are
 * recycled through a view holder kept in each row's tag.
 */
package com.welravel.skystore.presentation.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.models.user.details.AddressInfo;

import java.util.List;

class AddressSelectionAdapter extends ArrayAdapter<AddressInfo> {

    private AddressSelectionAdapter.ViewHolder holder;

    AddressSelectionAdapter(final Context context, final List<AddressInfo> addresses) {
        // The -1 layout id goes unused because getView inflates its own row layout.
        super(context, -1, addresses);
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        final View result;

        // A new row is inflated only when there is none to recycle; its holder goes in the tag so
        // later reuse skips the view lookups.
        if (view == null) {
            result = LayoutInflater.from(getContext()).inflate(R.layout.item_address_selection_row, parent, false);
            holder = new AddressSelectionAdapter.ViewHolder();
            holder.changeAddressCheckbox = (CheckBox) result.findViewById(R.id.check_address);
            holder.address = (TextView) result.findViewById(R.id.txt_address);
            result.setTag(holder);
        } else {
            result = view;
            holder = (AddressSelectionAdapter.ViewHolder) result.getTag();
        }

        // The parent must be an AbsListView. The checkbox mirrors its checked item, and the text
        // is white when checked and grey otherwise.
        holder.changeAddressCheckbox.setChecked(((AbsListView) parent).isItemChecked(position));

        final AddressInfo address = getItem(position);
        final StringBuilder addressBuilder = new StringBuilder();

        if (holder.changeAddressCheckbox.isChecked()) {
            holder.address.setTextColor(MainAppModule.mainApp().getResources().getColor(R.color.white));
        } else {
            holder.address.setTextColor(MainAppModule.mainApp().getResources().getColor(R.color.grey));
        }

        // Prefers the display address (first line, town, postcode) and falls back to house name,
        // town and postcode, each joined by ", ". Example: "1 High St, Town, AB12CD".
        if (address.getDisplayAddress().isPresent()) {
            addressBuilder.append(address.getDisplayAddress().get().getAddressLine1());
            addressBuilder.append(", ");
            addressBuilder.append(address.getDisplayAddress().get().getTown());
            addressBuilder.append(", ");
            addressBuilder.append(address.getDisplayAddress().get().getPostalCode());
        } else {
            addressBuilder.append(address.getHouseName());
            addressBuilder.append(", ");
            addressBuilder.append(address.getTown());
            addressBuilder.append(", ");
            addressBuilder.append(address.getPostalCode());
        }
        holder.address.setText(addressBuilder.toString());

        return result;
    }

    private static class ViewHolder {
        TextView address;
        CheckBox changeAddressCheckbox;
    }
}
