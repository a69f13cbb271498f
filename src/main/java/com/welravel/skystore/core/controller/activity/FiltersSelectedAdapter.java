/*
 * Shows the currently selected filter options as a list of labelled items and lets the user drop
 * one by tapping it. The adapter keeps the list it is given by reference, so addItem, removeItem
 * and deleteAllElements change the caller's list too, and getItems hands that same list back. A
 * tap goes from the view holder's click handler to removeItem, which edits the list and then
 * reports the removed option to the OnFilterSelectedListener.
 */
package com.welravel.skystore.core.controller.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.OnFilterSelectedListener;
import com.welravel.skystore.models.Option;

import java.util.ArrayList;

/** Filters Selected adapter. Shows the selected filters; clicking one deselects it */
public class FiltersSelectedAdapter extends RecyclerView.Adapter<FiltersSelectedAdapter.ViewHolder> {

    private ArrayList<Option> selectedFilters;
    private OnFilterSelectedListener filterSelectedListener;

    public FiltersSelectedAdapter(ArrayList<Option> selectedFilters,
            OnFilterSelectedListener filterSelectedListener) {
        // Filters selected state
        this.selectedFilters = selectedFilters;
        this.filterSelectedListener = filterSelectedListener;
    }

    /**
     * Replaces the backing list reference and redraws all rows; later edits through this adapter
     * apply to the new list.
     */
    public void updateFilters(ArrayList<Option> selectedFilters) {
        this.selectedFilters = selectedFilters;
        this.notifyDataSetChanged();
    }

    public Option getItem(int position) {
        return selectedFilters.get(position);
    }

    public ArrayList<Option> getItems() {
        return this.selectedFilters;
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.gridview_elements, parent, false);
        return new ViewHolder(view);
    }

    @Override public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Option selectedFilter = getItem(position);
        // Kept on the holder so that a click acts on the option most recently bound to that row.
        viewHolder.option = selectedFilter;
        viewHolder.name.setText(selectedFilter.getLabel());
    }

    @Override public int getItemCount() {
        return selectedFilters.size();
    }

    public void addItem(Option option) {
        this.selectedFilters.add(option);
        notifyDataSetChanged();
    }

    public void removeItem(Option option) {
        // Membership and removal use Option.equals. An option not in the list is ignored and fires
        // no callback; with duplicates, only the first equal entry is removed.
        if (this.selectedFilters.contains(option)) {
            this.selectedFilters.remove(option);
            if (!this.selectedFilters.isEmpty()) {
                this.notifyDataSetChanged();
            }
            // The listener is told after the list has changed, so it sees the updated selection.
            this.filterSelectedListener.onFilterDeSelected(option);
        }
    }

    public void deleteAllElements() {
        this.selectedFilters.clear();
    }

    /** View Holder */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView name;
        public Option option;

        public ViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.name);

            view.setOnClickListener(this);
        }

        @Override public void onClick(View v) {
            removeItem(this.option);
        }
    }
}
