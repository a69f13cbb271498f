/*
 * Lays out selected filter options as removable chips in rows. Each row is a horizontal
 * LinearLayout added to a vertical container, and the container's parent ScrollView gets a fixed,
 * scrollable height once rows pass a resource maximum. The options list is the source of the
 * chips: updateFilters replaces it and rebuilds every row, while addFilter and removeFilter only
 * change the list. Tapping a chip tells the listener at once and shows its progress view after a
 * delay.
 */
package com.welravel.skystore.core.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.OnFilterSelectedListener;
import com.welravel.skystore.core.util.ViewUtils;
import com.welravel.skystore.models.Option;

import java.util.ArrayList;

public class FiltersContainerPresenter {
    private static final int PROGRESSBAR_DELAY = 500;

    private LinearLayout container;
    private ArrayList<Option> options = new ArrayList<>();

    private Context context;

    //This keeps the container parent, and it prevents to call too much findViewById
    private ScrollView containerParent;

    private LinearLayout currentSubContainer;

    private OnFilterSelectedListener listener;
    private LayoutInflater inflater;

    /**
     * Width still free in the current row, in the same pixels as totalWidth; it is reset to
     * totalWidth whenever a row starts.
     */
    private long remainingSpace;

    private long totalWidth;
    private int filterMargin;
    private int scrollThreshold;
    private int defaultMaxHeight;
    private int maxRows;

    /**
     * Rows created since the last reset; compared with maxRows to decide when the ScrollView
     * switches to a fixed height.
     */
    private int numRows;
    private boolean isScrollEnabled;
    private Handler handler;

    public FiltersContainerPresenter(Context context, LinearLayout container, OnFilterSelectedListener listener) {
        this.context = context;

        this.container = container;
        this.listener = listener;

        // The container's direct parent must be a ScrollView, or this cast fails.
        this.containerParent = (ScrollView) container.getParent();

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.totalWidth = getTotalWitdh();
        this.filterMargin = context.getResources().getDimensionPixelSize(R.dimen.spacing_8dp);
        this.scrollThreshold = context.getResources().getDimensionPixelSize(R.dimen.spacing_medium);
        this.defaultMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.min_filter_popup_height);
        this.maxRows = context.getResources().getInteger(R.integer.filters_popup_max_number_rows);
        this.handler = new Handler();
    }

    private int getTotalWitdh() {
        final Resources resources = context.getResources();
        int width = ViewUtils.isTablet(context) ? resources.getDimensionPixelSize(R.dimen.filters_popup_width) : ViewUtils.getDisplaySize(context).x;
        // The same amount is subtracted on tablets and phones. For example, a 1080 px wide phone
        // and a 300 px subtraction would give 780 px rows.
        width -= resources.getDimensionPixelSize(R.dimen.spacing_100dp);
        return width;
    }

    private void addFilterView(Option filter) {
        final View filterView = getNewFilter(filter);
        filterView.setTag(filter);
        int width = filterView.getMeasuredWidth();
        // A new row starts when none exists or the chip is wider than what is left. getNewFilter
        // measures each chip with AT_MOST totalWidth, so any chip fits on an empty row.
        if (currentSubContainer == null || width > remainingSpace) {
            remainingSpace = totalWidth;
            // Scrolling turns on while adding the row after the last allowed one. With maxRows 3,
            // the fourth row triggers it, because numRows is still 3 at this check.
            if (!isScrollEnabled && numRows == maxRows) {
                enableScroll();
            }
            numRows++;
            addNewLevelContainer();
            //We need to reset the top margin as this is probably a new line
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) filterView.getLayoutParams();
            // The first chip of each row loses the left margin set in getNewFilter, and only rows
            // after the first get a top gap.
            params.setMargins(0, numRows < 2 ? 0 : filterMargin, 0, 0);
            filterView.setLayoutParams(params);
        }
        currentSubContainer.addView(filterView);
        remainingSpace -= width;

        scrollToBottom();
    }

    private void scrollToBottom() {
        // Does nothing until a fixed height is in force; the scroll is posted, so it runs after
        // the current call returns.
        if (isScrollEnabled) {
            containerParent.post(new Runnable() {
                @Override
                public void run() {
                    containerParent.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    private void enableScroll() {
        // Uses the container's last measured height, which covers the rows already laid out, or
        // the default height if no layout has happened yet; scrollThreshold is added on top.
        int height = container.getMeasuredHeight() > 0 ? container.getMeasuredHeight() : defaultMaxHeight;
        ViewGroup.LayoutParams params = containerParent.getLayoutParams();
        params.height = height + scrollThreshold;
        containerParent.setLayoutParams(params);
        isScrollEnabled = true;
    }

    private void disableScroll() {
        ViewGroup.LayoutParams params = containerParent.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        containerParent.setLayoutParams(params);
        isScrollEnabled = false;
    }

    private void addNewLevelContainer() {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(params);

        container.addView(layout);
        currentSubContainer = layout;
    }

    private View getNewFilter(final Option option) {
        final View filterView = inflater.inflate(R.layout.gridview_elements, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(filterMargin, numRows < 2 ? 0 : filterMargin, 0, 0);
        filterView.setLayoutParams(params);

        TextView name = (TextView) filterView.findViewById(R.id.name);
        name.setText(option.getLabel());

        // Measured now, before it is attached, so addFilterView can read its width when deciding
        // on a new row.
        filterView.measure(View.MeasureSpec.makeMeasureSpec((int) totalWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        //Add X onClick listener
        filterView.setOnClickListener(view -> {
            // The progress view appears PROGRESSBAR_DELAY milliseconds after the tap, while the
            // listener is told at once; the chip itself is not removed here.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showProgressBar(filterView);
                }
            }, PROGRESSBAR_DELAY);
            listener.onFilterDeSelected(option);
        });
        return filterView;
    }


    public void removeFilter(final Option option) {
        // Matching uses equals, both for the list and for findViewWithTag against the Option
        // stored as the chip's tag.
        if (options.contains(option)) {
            options.remove(option);
            final View view = container.findViewWithTag(option);
            if (view != null) {
                // The chip stays in place showing progress; it goes away only when the list is
                // redrawn through updateFilters.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgressBar(view);
                    }
                });
            }
        }
    }

    final void showProgressBar(View view) {
        view.findViewById(R.id.filter_remove_view).setVisibility(View.GONE);
        view.findViewById(R.id.filter_progress_bar).setVisibility(View.VISIBLE);
    }

    private void refreshLayout() {
        resetLayout();
        for (Option c : options) {
            addFilterView(c);
        }
    }

    public boolean isEmpty() {
        return options.isEmpty();
    }

    public ArrayList<Option> getItems() {
        // Returns the live list, so changes the caller makes alter this presenter's options.
        return options;
    }

    private void resetLayout() {
        numRows = 0;
        currentSubContainer = null;
        remainingSpace = totalWidth;
        container.removeAllViews();
        disableScroll();
    }

    public void deleteAllElements() {
        options.clear();
        resetLayout();
    }

    public void updateFilters(ArrayList<Option> filters) {
        // Keeps the caller's list itself rather than a copy, then rebuilds every row from it.
        this.options = filters;
        refreshLayout();
    }

    public void addFilter(Option filter) {
        // Duplicates by equals are skipped, and nothing is drawn until the next rebuild.
        if(!options.contains(filter)) {
            options.add(filter);
        }
    }
}
