/*
 * Runs the filter picker for a content list: it inflates the layout, shows a strip of chosen
 * options, and lists the filter groups in a RecyclerView; on tablets it also sizes the window as a
 * top-right popup with an arrow. Each selection or deselection updates the strip and sends the
 * template with the strip's items to the CTA dispatcher. The answer comes back through
 * onFireUpdateSuccess or onFireUpdateError, and both redraw the count, groups, strip and buttons
 * from the template. onShow must run before any update, because it sets the context and views they
 * use. The state survives through saveScreenState and the Bundle constructor behind CREATOR.
 */
package com.welravel.skystore.presentation.filteringpage;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.activity.GroupFiltersAdapter;
import com.welravel.skystore.core.controller.listener.OnFilterSelectedListener;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.phenix.model.vo.Filter;
import com.welravel.skystore.core.phenix.model.vo.Template;
import com.welravel.skystore.core.util.ViewUtils;
import com.welravel.skystore.core.view.ExpandableLayout;
import com.welravel.skystore.core.view.FiltersContainerPresenter;
import com.welravel.skystore.models.Option;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;

import java.util.ArrayList;

class FilteringScreen extends ScreenController<CTAHandler.Dispatcher>
        implements View.OnClickListener, OnFilterSelectedListener {

    /**
     * Bundle keys under which saveScreenState stores the three constructor inputs.
     */
    private static final String TEMPLATE_KEY = "FilteringScreen.Template";
    private static final String CONTENT_TYPE_KEY = "FilteringScreen.ContentType";
    private static final String FILTER_BUTTON_POSITION_KEY = "FilteringScreen.FilterButtonPosition";

    private TextView numberResultsTextView;
    private Button applyFiltersButton;
    private Button clearAllButton;

    private FiltersContainerPresenter filtersContainer;
    private GroupFiltersAdapter groupFiltersAdapter;

    /**
     * Used only on tablets, as a pixel distance that sets the arrow's right margin; its fraction
     * is dropped by an int cast.
     */
    private float filterButtonPosition;
    private ExpandableLayout filtersSelectedContainer;
    private View clearAllProgressBar;
    private Template template;
    private ContentType contentType;
    /**
     * Snapshot of options already selected when the screen was built, filled only by the
     * constructors; collapseOrExpandWhenNeeded uses it to tell a cleared strip apart from one that
     * was never filled.
     */
    private ArrayList<Option> optionsApplied;
    /**
     * Null until initFields runs, so setActionbar and updateFilters depend on onShow having been
     * called first.
     */
    private Context context;


    FilteringScreen(Template template, ContentType contentType, float filterButtonPosition) {
        this.template = template;
        this.contentType = contentType;
        this.filterButtonPosition = filterButtonPosition;
        setOptionsApplied();
    }


    /**
     * Walks every filter of the template in order and keeps each selected option; a new list
     * replaces any earlier one.
     */
    private void setOptionsApplied() {
        optionsApplied = new ArrayList<>();
        for (Filter filter : template.getFiltering()) {
            for (Option option : filter.getOptions()) {
                if (option.isSelected()) {
                    optionsApplied.add(option);

                }
            }
        }
    }

    @Override
    public void onShow(PageController pageController) {
        pageController.setContentView(R.layout.filters_layout);
        initFields(pageController);
    }

    /**
     * Context is assigned first because setActionbar reads it; setSelectedFilters runs before the
     * adapter exists, so its initial expand does not touch groupFiltersAdapter.
     */
    private void initFields(PageController pageController) {
        context = pageController;
        initTableFields(pageController);
        setActionbar(pageController);
        setSelectedFilters(pageController);
        setFiltersRecyclerView(pageController);
    }

    private void initTableFields(PageController pageController) {
        // Phones keep the default window layout and arrow position.
        if (ViewUtils.isTablet(pageController)) {
            Point screenDimensions = ViewUtils.getDisplaySize(pageController);
            int arrowMargin = pageController.getResources().getDimensionPixelSize(R.dimen.spacing_20dp);
            setDialogSize(pageController, screenDimensions, arrowMargin);
            setArrowPosition(pageController, arrowMargin);
        }
    }

    /**
     * Width comes from a fixed dimension and height is the screen height minus the top margin,
     * e.g. 1600 and 100 give a 1500-pixel window; with RIGHT gravity, x is an offset from the
     * right edge.
     */
    private void setDialogSize(PageController pageController, Point screenDimensions,
                               int arrowMargin) {
        int popUpWidth = pageController.getResources().getDimensionPixelSize(R.dimen.filters_popup_width);
        int topMargin = pageController.getResources().getDimensionPixelSize(R.dimen.filters_popup_margin_top);


        WindowManager.LayoutParams layoutParams = pageController.getWindow().getAttributes();
        layoutParams.x = arrowMargin;
        layoutParams.y = topMargin;

        pageController.getWindow().setLayout(popUpWidth, screenDimensions.y - topMargin);
        pageController.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
        // The x and y edits only go on the attributes object and take effect when it is set back
        // on the window.
        pageController.getWindow().setAttributes(layoutParams);
    }

    private void setArrowPosition(PageController pageController, int arrowMargin) {
        View arrow = pageController.findViewById(R.id.filters_arrow);
        // The cast happens before the subtraction, e.g. position 120.7 with a 20-pixel margin
        // gives (120 - 20) = 100.
        int marginArrow = (int) filterButtonPosition - arrowMargin;
        int arrowPadding = pageController.getResources().getDimensionPixelOffset(R.dimen.arrow_margin_top);
        // The cast requires the arrow's parent to be a LinearLayout, or it throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) arrow.getLayoutParams();
        params.setMargins(0, arrowPadding, marginArrow, 0);
        arrow.setLayoutParams(params);
    }


    /**
     * Decides first whether the strip expands or collapses, then refreshes the count, the groups
     * and the strip; apply is enabled only while the template reports at least one asset.
     */
    private void updateFilters() {
        collapseOrExpandWhenNeeded(template.getSelectedFilters());
        numberResultsTextView.setText(context.getResources().getString(R.string.filteringNumberResults, template.getTotalAssetsCount()));
        groupFiltersAdapter.setItems(template.getFiltering());
        applyFiltersButton.setEnabled(template.getTotalAssetsCount() != 0);
        filtersContainer.updateFilters(template.getSelectedFilters());
    }


    void onFireUpdateSuccess(Template template) {
        this.template = template;
        updateFilters();
    }

    /**
     * Keeps the previous template and redraws from it, so the screen shows the last good state.
     */
    void onFireUpdateError() {
        updateFilters();
    }


    /**
     * Four cases: nothing selected and nothing applied at open collapses the strip; nothing
     * selected but options applied at open keeps it open, with apply labelled for all results so
     * the earlier choice can be dropped; a selection while collapsed expands it; a selection while
     * expanded labels the button apply.
     */
    private void collapseOrExpandWhenNeeded(ArrayList<Option> selectedFilters) {
        if (selectedFilters.isEmpty()) {
            if (optionsApplied.isEmpty()) {
                filtersSelectedContainer.collapse();
            } else {
                resetClearAllButton();
                applyFiltersButton.setText(R.string.all_results);
            }
        } else if (!filtersSelectedContainer.isExpanded()) {
            resetClearAllButton();
            filtersSelectedContainer.expand();
        } else {
            applyFiltersButton.setText(R.string.apply);
        }
    }

    /**
     * Undoes the spinner that onClick shows when clear-all is tapped.
     */
    private void resetClearAllButton() {
        clearAllProgressBar.setVisibility(View.GONE);
        clearAllButton.setText(R.string.clearAll);
    }

    private void setActionbar(PageController pageController) {
        numberResultsTextView = pageController.findViewById(R.id.filters_results);
        numberResultsTextView.setText(context.getResources().getString(R.string.filteringNumberResults, template.getTotalAssetsCount()));
        pageController.findViewById(R.id.filters_cancel).setOnClickListener(this);
    }


    private void setFiltersRecyclerView(PageController pageController) {
        RecyclerView filtersRecyclerView = pageController.findViewById(R.id.filter_recycler_view);
        filtersRecyclerView.setLayoutManager(new LinearLayoutManager(pageController));
        groupFiltersAdapter = new GroupFiltersAdapter(pageController, template.getFiltering(), this, contentType);
        filtersRecyclerView.setAdapter(groupFiltersAdapter);
    }

    private void setSelectedFilters(PageController pageController) {
        LinearLayout filtersSelectedLayout = pageController.findViewById(R.id.filters_selected_layout);
        filtersContainer = new FiltersContainerPresenter(pageController, filtersSelectedLayout, this);
        filtersSelectedContainer = pageController.findViewById(R.id.filters_selected_container);


        // A collapse clears both views and sends an update with the emptied strip.
        filtersSelectedContainer.setListener(new ExpandableLayout.ExpandableRelativeLayoutListener() {
            @Override
            public void onExpanded() {
                // do nothing
            }

            @Override
            public void onCollapsed() {
                clearAllFilters();
            }
        });


        int minHeight = pageController.getResources().getDimensionPixelSize(R.dimen.min_filter_popup_height);
        filtersSelectedContainer.setMinimumHeight(minHeight);


        applyFiltersButton = pageController.findViewById(R.id.filters_apply_button);
        clearAllButton = pageController.findViewById(R.id.filter_clear_all_button);
        clearAllProgressBar = pageController.findViewById(R.id.filter_clear_all_progress_bar);
        ImageView cancel = pageController.findViewById(R.id.filters_cancel);

        clearAllButton.setOnClickListener(this);
        applyFiltersButton.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // The strip starts open without animation only when the template reports filters, and it
        // is filled from the template's selected options.
        if (template.getNumberOfFilters() > 0) {
            filtersSelectedContainer.expandWithoutAnimation();
            filtersContainer.updateFilters(template.getSelectedFilters());
        }
    }

    /**
     * Clear-all swaps its label for a spinner until resetClearAllButton restores it during a later
     * update; the clearing itself is left to the dispatcher.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.filter_clear_all_button) {
            clearAllButton.setText("");
            clearAllProgressBar.setVisibility(View.VISIBLE);
            ctaDispatcher.fireButtonClearFilters(template, contentType);

        } else if (i == R.id.filters_cancel) {
            ctaDispatcher.fireClosePage();

        } else if (i == R.id.filters_apply_button) {
            ctaDispatcher.fireApplyFilters(template, contentType);

        }
    }

    private void clearAllFilters() {
        filtersContainer.deleteAllElements();
        groupFiltersAdapter.deselectAllItems();
        fireUpdateFilters();
    }

    @Override
    public void onFilterSingleSelected(Option option, Option previousOption) {
        if (previousOption != null) {
            filtersContainer.removeFilter(previousOption);
        }
        doFilterSelection(option);
    }

    @Override
    public void onFilterMultipleSelected(Option option) {
        doFilterSelection(option);
    }

    /**
     * Sends the whole strip, not just this option, so the dispatcher gets the full current choice.
     */
    private void doFilterSelection(Option option) {
        filtersContainer.addFilter(option);
        ctaDispatcher.fireUpdateFilters(template, filtersContainer.getItems(), contentType);
    }

    @Override
    public void onFilterDeSelected(Option option) {
        doFilterDeSelection(option);
    }

    /**
     * Deselects in the group adapter as well as the strip so both views agree before the update
     * goes out.
     */
    private void doFilterDeSelection(Option option) {
        groupFiltersAdapter.deselectItem(option);
        filtersContainer.removeFilter(option);
        ctaDispatcher.fireUpdateFilters(template, filtersContainer.getItems(), contentType);
    }

    /**
     * Reached from clearAllFilters, when the strip has just been emptied, so the dispatcher
     * receives an empty selection.
     */
    private void fireUpdateFilters() {
        ctaDispatcher.fireUpdateFilters(template, filtersContainer.getItems(), contentType);
    }


    @Override
    public void saveScreenState(Bundle bundle) {
        // These keys must match the ones read by the Bundle constructor.
        bundle.putParcelable(TEMPLATE_KEY, template);
        bundle.putParcelable(CONTENT_TYPE_KEY, contentType);
        bundle.putFloat(FILTER_BUTTON_POSITION_KEY, filterButtonPosition);
    }

    /**
     * optionsApplied is rebuilt from the restored template, so it reflects the selection saved in
     * the Bundle rather than the one from the first opening.
     */
    private FilteringScreen(Bundle bundle) {
        this.template = bundle.getParcelable(TEMPLATE_KEY);
        this.contentType = bundle.getParcelable(CONTENT_TYPE_KEY);
        this.filterButtonPosition = bundle.getFloat(FILTER_BUTTON_POSITION_KEY);
        setOptionsApplied();
    }

    /**
     * Rebuilds a screen from a saved Bundle through the private constructor.
     */
    public static final Creator<FilteringScreen> CREATOR = FilteringScreen::new;
}
