/*
 * Shows the options of one filter as selectable buttons with counts, at most six until the caller
 * expands the list. The constructor splits the filter's options into a visible list and a hidden
 * remainder. needsShowMoreButton tells the caller whether a remainder exists, and
 * setShowAllElements moves it in or out. A tap fades the button text and shows a spinner once the
 * fade ends. It then sends the choice to the OnFilterSelectedListener as a deselection, a multiple
 * selection, or a single selection paired with the option it replaces.
 */
package com.welravel.skystore.core.controller.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.OnFilterSelectedListener;
import com.welravel.skystore.core.phenix.model.vo.Filter;
import com.welravel.skystore.core.view.widget.SkyProgressSpinner;
import com.welravel.skystore.models.Option;

import java.util.ArrayList;

/** The Adapter for the GridView Filters */
class GridViewFiltersAdapter extends RecyclerView.Adapter<GridViewFiltersAdapter.ViewHolder> {

    /**
     * Length of the text fade, in milliseconds, before the spinner appears.
     */
    private static final int PROGRESSBAR_DELAY = 500;

    private ArrayList<Option> options = new ArrayList<>();
    private Context context;
    private boolean isAllowMultiple;
    private OnFilterSelectedListener selectedListener;
    private String filterKey;

    static final int MAX_COMPACTED_ELEMENTS = 6;
    private ArrayList<Option> moreOptions;

    GridViewFiltersAdapter(Context context, Filter filter, OnFilterSelectedListener filterSelectedListener) {

        this.context = context;

        int amountOfOptions = filter.getOptions().size();

        // With six or fewer options, the filter's own list is used directly. Otherwise it is
        // copied in two parts: nine options, for example, give six in options and three in
        // moreOptions.
        if (amountOfOptions <= MAX_COMPACTED_ELEMENTS) {
            options = filter.getOptions();
        } else {
            for (int i = 0; i < MAX_COMPACTED_ELEMENTS; i++) {
                options.add(filter.getOptions().get(i));
            }

            moreOptions = new ArrayList<>();
            for (int i = MAX_COMPACTED_ELEMENTS; i < filter.getOptions().size(); i++) {
                moreOptions.add(filter.getOptions().get(i));
            }
        }

        selectedListener = filterSelectedListener;
        filterKey = filter.getKey();
        isAllowMultiple = filter.isAllowMultiple();
    }

    /**
     * moreOptions is created only when there were more than six options, so its presence marks a
     * filter that can expand.
     */
    boolean needsShowMoreButton() {
        return moreOptions != null;
    }

    public Object getItem(int position) {
        return options.get(position);
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.filter_item, parent, false);
        return new ViewHolder(view);
    }

    @Override public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        Option option = options.get(position);
        // Every bound option is stamped with this filter's key, so the key goes with the option
        // into listener callbacks.
        option.setKey(filterKey);

        // Any fade still running from an earlier click on this recycled holder is cancelled before
        // the row is rebound.
        viewHolder.animation.cancel();
        viewHolder.option = option;
        viewHolder.filterButton.setSelected(option.isSelected());
        viewHolder.name.setText(option.getLabel());
        viewHolder.number.setText(context.getResources()
                .getString(R.string.filterNumbers, option.getCount()));

        // Unselected options with no matches are disabled. A selected option stays enabled even at
        // zero count, so it can still be tapped to deselect it.
        if (!option.isSelected() && option.getCount() <= 0) {
            viewHolder.name.setEnabled(false);
            viewHolder.number.setEnabled(false);
            viewHolder.filterButton.setEnabled(false);
        } else {
            viewHolder.name.setEnabled(true);
            viewHolder.number.setEnabled(true);
            viewHolder.filterButton.setEnabled(true);
        }

        // Each bind uses showSpinner to choose between text and spinner, regardless of what the
        // click animation left visible.
        if (option.showSpinner()) {
            viewHolder.filterTextContainer.setVisibility(View.GONE);
            viewHolder.filterProgressBar.setVisibility(View.VISIBLE);
        } else {
            viewHolder.filterTextContainer.setVisibility(View.VISIBLE);
            viewHolder.filterProgressBar.setVisibility(View.GONE);
        }
    }

    @Override public int getItemCount() {
        return options.size();
    }

    /**
     * Reports the new choice together with another selected option, or null if there is none. Both
     * shown and hidden options are scanned. With several, the last in list order is used.
     */
    private void doSingleSelection(Option selectedOption) {
        Option unselectedOption = null;
        for (Option option : options) {
            if (option.isSelected() && !option.equals(selectedOption)) {
                unselectedOption = option;
            }
        }
        if (moreOptions != null) {
            for (Option option : moreOptions) {
                if (option.isSelected() && !option.equals(selectedOption)) {
                    unselectedOption = option;
                }
            }
        }

        this.selectedListener.onFilterSingleSelected(selectedOption, unselectedOption);
    }

    /**
     * Expects moreOptions to exist (needsShowMoreButton is true) and calls to alternate, starting
     * with true. Expanding appends the hidden options from index six; collapsing removes them by
     * equality. With nine options, true inserts three rows at positions six to eight.
     */
    void setShowAllElements(boolean showMoreElements) {
        if (showMoreElements) {
            options.addAll(moreOptions);
            notifyItemRangeInserted(MAX_COMPACTED_ELEMENTS, moreOptions.size());
        } else {
            options.removeAll(moreOptions);
            notifyItemRangeRemoved(MAX_COMPACTED_ELEMENTS, moreOptions.size());
        }
    }

    /** View Holder */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView name, number;
        private View filterButton;
        private Option option;
        private SkyProgressSpinner filterProgressBar;
        private View filterTextContainer;
        private AlphaAnimation animation;

        ViewHolder(View view) {
            super(view);

            filterTextContainer = view.findViewById(R.id.filter_text_container);
            filterProgressBar = (SkyProgressSpinner) view.findViewById(R.id.filter_progress_bar);
            name = (TextView) view.findViewById(R.id.filter_name);
            number = (TextView) view.findViewById(R.id.filter_number);

            filterButton = view.findViewById(R.id.filter_button);
            filterButton.setOnClickListener(this);

            // Fades from fully visible to transparent; setFillAfter keeps the text transparent
            // once the fade ends.
            animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(PROGRESSBAR_DELAY);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                }

                @Override public void onAnimationEnd(Animation animation) {
                    // The spinner appears only once the fade has finished.
                    filterProgressBar.setVisibility(View.VISIBLE);
                }

                @Override public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        @Override public void onClick(View v) {
            // The spinner is hidden first so that it shows again only when this fade completes.
            filterProgressBar.setVisibility(View.GONE);
            filterTextContainer.startAnimation(animation);
            // A selected option is always deselected, whatever the mode; only an unselected one is
            // routed by whether the filter allows multiple choices.
            if (option.isSelected()) {
                selectedListener.onFilterDeSelected(option);
            } else {
                if (isAllowMultiple) {
                    selectedListener.onFilterMultipleSelected(option);
                } else {
                    doSingleSelection(option);
                }
            }
        }
    }
}
