/*
 * Shows a wishlist as a grid of catalog assets followed by one trailing find-more entry, with an
 * optional sort drop-down and paging on scroll. onShow inflates the layout and builds the toolbar,
 * the grid and its scroll listener, and it adds the sort menu only when sort options exist. User
 * actions go out through ctaDispatcher: going back, choosing a sort option and scrolling further
 * down. Results come back through updateDataAfterSortSelected, which replaces the list, and
 * updateDataAfterPaging, which appends to it. Only the catalog DTO and the href variables are
 * written to the saved Bundle.
 */
package com.welravel.skystore.presentation.Wishlist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.view.AnimationModule;
import com.welravel.skystore.core.module.view.GridSizeCalculatorModule;
import com.welravel.skystore.core.module.view.HeroHeightCalculatorModule;
import com.welravel.skystore.core.view.GridSizeCalculator;
import com.welravel.skystore.core.view.HeroHeightCalculator;
import com.welravel.skystore.core.view.adapter.SkySpinnerAdapter;
import com.welravel.skystore.core.view.widget.Toolbar;
import com.welravel.skystore.models.HrefVars;
import com.welravel.skystore.models.Option;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.CatalogContentDto;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;
import com.welravel.skystore.support.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WishlistScreen extends ScreenController<CTAHandler.Dispatcher> implements AdapterView.OnItemSelectedListener {
    protected final HeroHeightCalculator heightCalculator;
    private static final String CATALOG_DTO = "Wishlist.AssetDetails";
    private static final String HREFS = "Wishlist.Href";
    /**
     * Index of the chosen sort option. It starts at 0, becomes -1 when nothing is selected, and
     * drives both the spinner selection and the drop-down highlight.
     */
    private int sortOptionSelectedIdx;
    protected CatalogContentDto catalogContentDto;
    private GridLayoutManager gridLayoutManager;
    private final GridSizeCalculator catalogGridSizeCalculator;
    /**
     * Assets currently shown: set from the DTO on show and after sorting, then grown in place by
     * each page, so it can hold more than the latest DTO.
     */
    private List<AssetDetailModel> assetDetailModelList;
    private RecyclerView catalogRecyclerView;
    private WishlistAdapter adapter;
    private HrefVars hrefVars;
    /**
     * Counts onItemSelected calls so the first one, made while the spinner is set up, can be
     * ignored.
     */
    private int screenLaunchCount = 0;
    private static final String TAG = "WishlistScreen.onScrolled";
    private Spinner sortingSpinner;
    private View mainContainer;
    private View progressBar;

    public static final Creator<WishlistScreen> CREATOR = WishlistScreen::new;

    /**
     * Restores from the keys written by saveScreenState. The sort index and the launch counter are
     * not saved, so after a restore they start again at 0 and the first sort option is selected.
     */
    private WishlistScreen(Bundle bundle) {
        this.catalogContentDto = bundle.getParcelable(CATALOG_DTO);
        this.hrefVars = bundle.getParcelable(HREFS);
        // The calculators are not part of the saved state and are fetched again here.
        this.catalogGridSizeCalculator = GridSizeCalculatorModule.catalogGridSizeCalculator();
        this.heightCalculator = HeroHeightCalculatorModule.heroHeightCalculator();
    }

    public WishlistScreen(CatalogContentDto catalogContentDto, HrefVars mHrefsVars) {
        heightCalculator = HeroHeightCalculatorModule.heroHeightCalculator();

        this.catalogContentDto = catalogContentDto;
        this.catalogGridSizeCalculator = GridSizeCalculatorModule.catalogGridSizeCalculator();
        this.hrefVars = mHrefsVars;

    }

    @Override
    public void saveScreenState(Bundle bundle) {
        bundle.putParcelable(CATALOG_DTO, catalogContentDto);
        bundle.putParcelable(HREFS, hrefVars);
    }

    @Override
    public void onShow(PageController pageController) {
        // The layout must be set before any of the findViewById calls below, including those in
        // the helper methods.
        pageController.setContentView(R.layout.wishlist_catalog_screen);
        initializeToolbar(pageController);
        mainContainer = pageController.findViewById(R.id.main_container);
        progressBar = pageController.findViewById(R.id.progress_bar);
        assetDetailModelList = catalogContentDto.getContent().getAssets();
        setRecyclerView(pageController);
        // Must come after setRecyclerView, which creates the RecyclerView this scroll listener is
        // attached to.
        setPagingListener(pageController);

        // Without sort options the sorting submenu is not made visible here and sortingSpinner
        // stays null, which updateDataAfterSortSelected checks for.
        if (hrefVars != null && (hrefVars.getSort() != null && !hrefVars.getSort().getOptions().isEmpty())) {
            setSort(pageController);
        }

    }

    private void setSort(PageController pageController) {
        sortingSpinner = (Spinner) pageController.findViewById(R.id.sorting_spinner);
        View subMenuSortingContainer;
        subMenuSortingContainer = pageController.findViewById(R.id.sorting_submenu);
        subMenuSortingContainer.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sortingSpinner.setDropDownVerticalOffset((int) (pageController.getResources().getDimension(R.dimen.spacing_35dp)));
        }
        // The labels must be in the same order as getOptions(), because onItemSelected uses the
        // chosen position to index the options.
        FilteringSkySpinner spinnerAdapter =
                new FilteringSkySpinner(pageController, hrefVars.getSort().getArrayLabels(), R.layout.sorting_item_view, R.layout.spinner_item_drop_down);
        sortingSpinner.setAdapter(spinnerAdapter);
        // Reapplies the stored index. The selection callback this triggers during setup is skipped
        // by onItemSelected.
        sortingSpinner.setSelection(sortOptionSelectedIdx);
        subMenuSortingContainer.startAnimation(AnimationModule.revealWishlistContent());
        sortingSpinner.setOnItemSelectedListener(this);
    }

    private void setRecyclerView(PageController pageController) {
        gridLayoutManager = getLayoutManager(pageController);
        adapter = new WishlistAdapter(pageController, getRecyclerViewItems());
        catalogRecyclerView = (RecyclerView) pageController.findViewById(R.id.catalog_recycler_view);
        catalogRecyclerView.addItemDecoration(new GridSpacingItemDecoration(pageController));
        catalogRecyclerView.setLayoutManager(gridLayoutManager);
        // Nested scrolling is off and the layout manager auto-measures, so the grid sizes itself
        // to its content inside the screen's container.
        catalogRecyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager layoutManager = catalogRecyclerView.getLayoutManager();
        layoutManager.setAutoMeasureEnabled(true);
        catalogRecyclerView.setAdapter(adapter);
        catalogRecyclerView.startAnimation(AnimationModule.revealWishlistContent());
        catalogRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }


    /**
     * pos is an adapter position, so the trailing find-more entry counts as the last one.
     */
    public void removeEntryFromAdapter(int pos) {
        adapter.removeItem(pos);

    }

    /**
     * Gives every grid item the same fixed padding on all four sides.
     */
    class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private final int spacingRow;
        private final int spacingColumn;

        GridSpacingItemDecoration(Context context) {
            spacingRow = context.getResources().getDimensionPixelSize(R.dimen.catalog_item_spacing_columns);
            spacingColumn = context.getResources().getDimensionPixelSize(R.dimen.catalog_item_spacing_columns);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each side gets the same spacing, so two neighbouring items are separated by twice
            // the value. With 8px that means a 16px gap between cards and 8px at the outer edges.
            outRect.top = spacingRow;
            outRect.left = spacingColumn;
            outRect.right = spacingColumn;
            outRect.bottom = spacingRow;
        }

    }

    private void initializeToolbar(final PageController pageController) {
        View toolbarInclude = pageController.findViewById(R.id.toolbar_include);
        Toolbar toolbar = (Toolbar) toolbarInclude.findViewById(R.id.toolbar);
        Resources resources = pageController.getResources();
        toolbarInclude.setBackgroundDrawable(resources.getDrawable(R.drawable.top_bar_color));
        toolbar.setupWishlistToolbar(MainAppModule.mainApp().getResources().getString(R.string.wishlist_catalog_title));
        // Back and close both leave the screen; other toolbar items fall to the empty default and
        // are ignored.
        toolbar.setToolbarClickListener(item -> {
            switch (item) {
                case BACK:
                case CLOSE:
                    ctaDispatcher.fireGoBack();
                default:
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
        // The spinner reports a selection once when it is set up; only later calls are user choices.
        screenLaunchCount++;
        // From the second call on, this shows the progress view, keeps the index for highlighting
        // and re-selection, and sends the value of the option at that position.
        if (screenLaunchCount > 1) {
            showProgressBar();
            sortOptionSelectedIdx = position;
            ctaDispatcher.fireOnSortSelected(hrefVars.getSort().getOptions().get(position).getValue());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // -1 matches no drop-down position, so no row is highlighted.
        sortOptionSelectedIdx = -1;
    }

    /**
     * Sorting replaces the whole list. A new adapter is built over the new DTO's assets, the
     * progress view is hidden again, and the spinner is set to the stored index when it exists.
     */
    public void updateDataAfterSortSelected(PageController pageController, CatalogContentDto catalogContentDto) {
        hideProgressBar();
        this.catalogContentDto = catalogContentDto;
        assetDetailModelList = catalogContentDto.getContent().getAssets();
        adapter = new WishlistAdapter(pageController, getRecyclerViewItems());
        catalogRecyclerView.setAdapter(adapter);
        catalogRecyclerView.startAnimation(AnimationModule.revealWishlistContent());
        adapter.notifyDataSetChanged();
        if (sortingSpinner != null) {
            sortingSpinner.setSelection(sortOptionSelectedIdx);
        }
    }

    /**
     * Paging appends the new page's assets to the current list and rebuilds the adapter items, so
     * the find-more entry stays last. catalogContentDto now holds only the latest page, and that
     * page is what the scroll listener passes on.
     */
    public void updateDataAfterPaging(PageController pageController, CatalogContentDto catalogContentDto) {
        this.catalogContentDto = catalogContentDto;
        for (AssetDetailModel model : catalogContentDto.getContent().getAssets()) {
            assetDetailModelList.add(model);
        }
        adapter.setData(getRecyclerViewItems());
    }

    private void showProgressBar() {
        mainContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        mainContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Spinner adapter that colours the drop-down row of the current selection white and every
     * other row light blue.
     */
    private class FilteringSkySpinner extends SkySpinnerAdapter {

        FilteringSkySpinner(Context context, List<String> items, int layoutId, int id) {
            super(context, items, layoutId, id);
        }

        @Override
        public void applyCustomOperationsDropdownView(TextView textView, int position) {
            // Compared on every drop-down bind, so the highlight follows the latest selection.
            if (position == sortOptionSelectedIdx) {
                textView.setTextColor(ContextCompat.getColor(super.getContext(), R.color.white));
            } else {
                textView.setTextColor(ContextCompat.getColor(super.getContext(), R.color.light_blue_1));
            }
        }
    }

    private GridLayoutManager getLayoutManager(Context context) {
        // The column count is read once, when the grid is built in onShow.
        return new GridLayoutManager(context, catalogGridSizeCalculator.getColumnCount());
    }


    private void setPagingListener(PageController pageController) {
        catalogRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are reported, and no threshold is checked here. Each such
                // scroll callback sends the latest DTO and the last visible position.
                if (dy > 0) {
                    int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                    ctaDispatcher.fireNextPage(catalogContentDto, lastVisibleItem);
                    Log.d(TAG, String.valueOf(lastVisibleItem));
                }
            }
        });

    }

    /**
     * Example: three assets give four items, with the find-more entry at index 3. An empty asset
     * list gives just that one entry.
     */
    private List<Object> getRecyclerViewItems() {
        List<Object> rv = new ArrayList<>();
        FindOutMoreVO findMoreVO = FindOutMoreVO.Builder().drawable(R.drawable.ic_heart_no_fill_big).getTitle(R.string.discoverMore).build();
        for (AssetDetailModel assetDetailModel : assetDetailModelList) {
            rv.add(assetDetailModel);
        }
        rv.add(findMoreVO);
        return rv;
    }



}
