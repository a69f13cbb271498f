/*
 * Shows a vertical list of filter groups, each with a label, a two-column nested grid of its
 * options and an optional show-more toggle. Every bind builds a fresh GridViewFiltersAdapter for
 * the group, so the expanded state lives on the Filter itself through setShowingMore and is
 * reapplied on each rebind. Callers push selection changes through selectItem, deselectItem and
 * deselectAllItems. These find the owning group by walking filters in order and refresh only that
 * row. setItems swaps in a new list and carries each group's expanded flag across by key.
 */
package com.welravel.skystore.core.controller.activity;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.OnFilterSelectedListener;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.phenix.model.vo.Filter;
import com.welravel.skystore.core.view.widget.SkyButton;
import com.welravel.skystore.models.Option;
import com.welravel.skystore.presentation.filteringpage.FilteringAnalyticsModule;

import java.util.ArrayList;

public class GroupFiltersAdapter extends RecyclerView.Adapter<GroupFiltersAdapter.ViewHolder> {
    /**
     * Column count for every nested option grid; the even/odd split in GridSpacingItemDecoration
     * only matches the grid while this is 2.
     */
    private static final int NUM_COLUMNS = 2;
    private ArrayList<Filter> filters;
    private OnFilterSelectedListener filterSelectedListener;
    private Context context;
    private ContentType contentType;
    private int itemSpacing;
    private static final int ANIMATION_DURATION = 200;

    public GroupFiltersAdapter(Context context, ArrayList<Filter> filters, OnFilterSelectedListener filterSelectedListener,ContentType contentType) {
        this.context = context;
        this.filters = filters;
        this.filterSelectedListener = filterSelectedListener;
        this.contentType = contentType;
        // Resolved once here and read by each ViewHolder's spacing decoration; getDimension
        // returns pixels and the int cast drops any fraction.
        this.itemSpacing = (int) context.getResources().getDimension(R.dimen.spacing_5dp);
    }

    public int getCount() {
        return filters.size();
    }

    public Object getItem(int position) {
        return filters.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_grid_view, parent, false);


        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Filter filter = filters.get(position);

        holder.filterLabel.setText(filter.getLabel());

        // A new nested adapter on every bind, given the same filterSelectedListener the caller
        // supplied, so option taps reach that listener directly.
        GridViewFiltersAdapter gridViewFiltersAdapter = new GridViewFiltersAdapter(context, filter, filterSelectedListener);

        holder.filterOptions.setAdapter(gridViewFiltersAdapter);

        if (gridViewFiltersAdapter.needsShowMoreButton()) {
            holder.showMore.setVisibility(View.VISIBLE);
            holder.showMore.setOnClickListener((view) -> {
                // A count above six is read as the expanded state, so this click collapses the
                // group; otherwise it expands it. Each branch fires the matching analytics event
                // with the filter key and this adapter's content type.
                if(gridViewFiltersAdapter.getItemCount() > 6) {
                    FilteringAnalyticsModule.filteringAnalytics().fireAnalyticsFiltersShowLess(filter.getKey(), contentType);
                    showMore(gridViewFiltersAdapter, holder.showMore, position, false);
                }
                else {
                    FilteringAnalyticsModule.filteringAnalytics().fireAnalyticsFiltersShowMore(filter.getKey(), contentType);
                    showMore(gridViewFiltersAdapter, holder.showMore, position, true);
                }
                holder.filterOptions.startLayoutAnimation();

            });
            // Reapplies the group's saved expanded state and button text, because the nested
            // adapter was just recreated and starts without it.
            showMore(gridViewFiltersAdapter, holder.showMore, position, filter.isShowingMore());
        } else {
            holder.showMore.setVisibility(View.GONE);
            // Cleared so a recycled holder that had a toggle before does not keep a listener bound
            // to another group.
            holder.showMore.setOnClickListener(null);
        }
    }

    /**
     * Keeps three things in step: the nested adapter's show-all flag, the button text (showLess
     * when expanded) and the Filter's isShowingMore flag, which the next bind reads.
     */
    private void showMore(GridViewFiltersAdapter gridViewFiltersAdapter, TextView showMore, int position, boolean show) {
        gridViewFiltersAdapter.setShowAllElements(show);
        showMore.setText(context.getText(show ? R.string.showLess : R.string.showMore));
        filters.get(position).setShowingMore(show);
    }

    /**
     * For every pair of old and new filters with equal keys, the expanded flag is copied to the
     * new filter, so a refreshed list keeps which groups were open; new groups without a match
     * keep their own flag. Spinners on all new options are switched off inside the outer loop, so
     * that reset happens only when the current list has at least one filter.
     */
    public void setItems(ArrayList<Filter> items) {
        for (Filter currentFilter : filters) {
            for (Filter newFilter : items) {
                for (Option opt : newFilter.getOptions()) {
                    opt.setShowSpinner(false);
                }
                if (newFilter.getKey().equals(currentFilter.getKey())) {
                    newFilter.setShowingMore(currentFilter.isShowingMore());
                }
            }
        }
        filters = items;
        // A full refresh, since the new list may differ in size and order from the old one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    /**
     * Matches by option label only, across all groups, and stops at the first match. position
     * counts groups, not options, so it is the adapter row to refresh. Example: a match in the
     * third group gives position 2. An option that is already selected causes no refresh.
     */
    public void selectItem(Option selectedOption) {
        int position = 0;
        for (Filter filter : filters) {
            for (Option opt : filter.getOptions()) {
                if (opt.getLabel().equals(selectedOption.getLabel())) {
                    if (!opt.isSelected()) {
                        opt.setSelected(true);
                        notifyItemChanged(position);
                    }
                    return;
                }
            }
            position++;
        }
    }

    /**
     * Leaves the selected flag unchanged. It marks the first option with a matching label as
     * showing a spinner and refreshes that group's row; setItems later turns spinners off.
     */
    public void deselectItem(Option selectedOption) {
        int position = 0;
        for (Filter filter : filters) {
            for (Option opt : filter.getOptions()) {
                if (opt.getLabel().equals(selectedOption.getLabel())) {
                    opt.setShowSpinner(true);
                    notifyItemChanged(position);
                    return;
                }
            }
            position++;
        }
    }

    /**
     * Unlike the two methods above, this visits every option, so a group with three selected
     * options gets notifyItemChanged three times for the same row.
     */
    public void deselectAllItems() {
        int position = 0;
        for (Filter filter : filters) {
            for (Option opt : filter.getOptions()) {
                if (opt.isSelected()) {
                    opt.setSelected(false);
                    notifyItemChanged(position);
                }
            }
            position++;
        }
    }

    /**
     * Inner rather than static so it can read the adapter's itemSpacing. The layout manager,
     * decoration and animator are attached once per holder, so a rebind only swaps the nested
     * adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView filterLabel;
        private RecyclerView filterOptions;
        private SkyButton showMore;

        ViewHolder(View itemView) {
            super(itemView);

            filterLabel = (TextView) itemView.findViewById(R.id.filter_label);
            filterOptions = (RecyclerView) itemView.findViewById(R.id.filter_grid_view);
            filterOptions.setLayoutManager(
                    new NpaGridLayoutManager(itemView.getContext(), NUM_COLUMNS));
            filterOptions.addItemDecoration(
                    new GridSpacingItemDecoration(itemSpacing));
            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            // Add and remove animations last ANIMATION_DURATION milliseconds, which is 200.
            itemAnimator.setAddDuration(ANIMATION_DURATION);
            itemAnimator.setRemoveDuration(ANIMATION_DURATION);

            filterOptions.setItemAnimator(itemAnimator);
            showMore = (SkyButton) itemView.findViewById(R.id.filter_show_more);
        }

        class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

            private int spacing;

            GridSpacingItemDecoration(int spacing) {
                this.spacing = spacing;
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);

                if (position % 2 == 0) {
                    outRect.left = 0;
                    outRect.right = spacing;
                    outRect.top = 0;
                } else {
                    outRect.left = spacing;
                    outRect.right = 0;
                    outRect.top = 0;
                }

                outRect.bottom = spacing * 2;
            }
        }
    }

    /**
     * Lays out each nested option grid with NUM_COLUMNS columns; the other two constructors keep
     * the GridLayoutManager signatures available.
     */
    private static class NpaGridLayoutManager extends GridLayoutManager {
        /**
         * Creates a vertical GridLayoutManager
         *
         * @param context Current context, will be used to access resources.
         * @param spanCount The number of columns in the grid
         */
        public NpaGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        /**
         * @param context Current context, will be used to access resources.
         * @param spanCount The number of columns or rows in the grid
         * @param orientation Layout orientation. Should be {@link #HORIZONTAL} or {@link
         * #VERTICAL}.
         * @param reverseLayout When set to true, layouts from end to start.
         */
        public NpaGridLayoutManager(Context context, int spanCount, int orientation,
                                    boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        /**
         * Constructor used when layout manager is set in XML by RecyclerView attribute
         * "layoutManager".
         */
        public NpaGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                    int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        /**
         * Disable predictive animations.
         */
        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }
}
