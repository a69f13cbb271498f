/*
 * Supplies string rows to a Spinner from a list the caller owns, inflating one layout for the
 * closed selection and another for drop-down rows. Both views find their text in the view with id
 * title, so both layouts must contain a TextView with that id. Subclasses change rows by
 * overriding the two hook methods. The hooks run after the text is set, so they can replace it.
 */
package com.welravel.skystore.core.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.welravel.skystore.core.R;

import java.util.List;

public class SkySpinnerAdapter extends ArrayAdapter<String> {
    /**
     * Read directly by getCount and both view methods rather than through the superclass.
     */
    protected final List<String> data;
    private final LayoutInflater inflater;
    private final int viewLayout;
    private final int dropDownLayout;

    public SkySpinnerAdapter(Context context, List<String> data, int viewLayout, int dropDownLayout) {
        // Resource id 0 is passed because getView and getDropDownView inflate their own layouts,
        // so the superclass's default view creation is never used.
        super(context, 0, data);
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.viewLayout = viewLayout;
        this.dropDownLayout = dropDownLayout;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A recycled convertView is reused as is. Only its text, the hook's changes and the parent
        // background are applied again.
        if (convertView == null) {
            rowView = inflater.inflate(dropDownLayout, parent, false);
        }
        // The parent's background is set again on every call. It is cleared when the parent is the
        // Spinner itself, and set to the drop-down list drawable otherwise.
        if (parent instanceof Spinner) {
            parent.setBackgroundResource(0);
        } else {
            parent.setBackgroundResource(R.drawable.submenu_dropdown_list_color);
        }
        TextView textView = (TextView) rowView.findViewById(R.id.title);
        textView.setText(data.get(position));
        applyCustomOperationsDropdownView(textView, position);
        return rowView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (convertView == null) {
            rowView = inflater.inflate(viewLayout, parent, false);
        }
        TextView textView = (TextView) rowView.findViewById(R.id.title);
        textView.setText(data.get(position));
        applyCustomOperationsView(textView);
        // The background is set after the hook runs, so fresh rows and recycled rows get the same
        // drawable.
        rowView.setBackgroundResource(R.drawable.secondary_button_normal_genre);
        return rowView;
    }

    /**
     * Use this method to change the {@code textView} created in {@linkplain #getDropDownView(int, View, ViewGroup)}
     * The position gives the current spinner position
     */

    public void applyCustomOperationsDropdownView(TextView textView, int position) {

    }

    /**
     * Use this method to change the {@code textView} created in {@linkplain #getView(int, View, ViewGroup)}
     */
    public void applyCustomOperationsView(TextView textView) {

    }
}
