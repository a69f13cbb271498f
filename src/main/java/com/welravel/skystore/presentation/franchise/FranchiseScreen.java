/*
 * Displays one asset's details: header image, title, expandable synopsis and a grid of its
 * included assets, each shown with FranchiseAdapter. Only the asset details survive a state save,
 * under ASSET_DETAILS_KEY; the private Bundle constructor reads them back and fetches the
 * calculators from their modules again. onShow must set the layout before any view lookup. The
 * toolbar's back and close actions both report to the page's CTA dispatcher.
 */
package com.welravel.skystore.presentation.franchise;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.util.ScreenSizeModule;
import com.welravel.skystore.core.module.view.GridSizeCalculatorModule;
import com.welravel.skystore.core.module.view.HeroHeightCalculatorModule;
import com.welravel.skystore.core.view.GridSizeCalculator;
import com.welravel.skystore.core.view.HeroHeightCalculator;
import com.welravel.skystore.core.view.widget.ExpandingSynopsisView;
import com.welravel.skystore.core.view.widget.Toolbar;
import com.welravel.skystore.core.view.widget.ToolbarActionItem;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.presentation.adapter.FranchiseAdapter;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;
import com.welravel.skystore.presentation.view.widget.TopHeaderImageView;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

public class FranchiseScreen extends ScreenController<CTAHandler.Dispatcher> {

    private static final String ASSET_DETAILS_KEY = "FranchiseScreen.AssetDetails";

    public static final Creator<FranchiseScreen> CREATOR = FranchiseScreen::new;

    protected final AssetDetailModel assetDetails;

    private final GridSizeCalculator catalogGridSizeCalculator;
    protected final HeroHeightCalculator heightCalculator;

    private FranchiseAdapter adapter;
    private ExpandingSynopsisView expandingSynopsisLayout;
    private RecyclerView catalogRecyclerView;

    public FranchiseScreen(AssetDetailModel assetDetails) {
        this.heightCalculator = HeroHeightCalculatorModule.heroHeightCalculator();
        this.assetDetails = assetDetails;
        this.catalogGridSizeCalculator = GridSizeCalculatorModule.catalogGridSizeCalculator();
    }

    /**
     * Rebuilds from saved state. The value must be the parcelable that saveScreenState stored
     * under the same key.
     */
    private FranchiseScreen(Bundle state) {
        this.assetDetails = state.getParcelable(ASSET_DETAILS_KEY);
        this.catalogGridSizeCalculator = GridSizeCalculatorModule.catalogGridSizeCalculator();
        this.heightCalculator = HeroHeightCalculatorModule.heroHeightCalculator();
    }

    @Override
    public void saveScreenState(Bundle state) {
        state.putParcelable(ASSET_DETAILS_KEY, assetDetails);
    }

    @Override
    public void onShow(PageController controller) {
        // Setting the content view first is required, because every findViewById below looks
        // inside franchise_screen.
        controller.setContentView(R.layout.franchise_screen);
        this.initializeToolbar(controller);
        setTopImage(controller);
        // Display the title, synopsis and an image
        TextView title = (TextView) controller.findViewById(R.id.txt_title);
        title.setText(assetDetails.getTitle());
        //scrollview at the top initially
        ScrollView scrollView = (ScrollView) controller.findViewById(R.id.scroll_container);
        // Resets the scroll position so the screen always opens at the header.
        scrollView.smoothScrollTo(0, 0);
        expandingSynopsisLayout = (ExpandingSynopsisView) controller.findViewById(R.id.expanding_synopsis);
        String synopsis = assetDetails.getMediumSynopsis();
        expandingSynopsisLayout.initializeFranchise(synopsis);
        expandingSynopsisLayout.setVisibility(View.VISIBLE);
        setRecyclerView(controller, assetDetails.getIncludedAssets());
    }

    /**
     * The adapter and the grid layout manager both take their column count from the same
     * calculator, so the item spans agree with the grid. Nested scrolling is off and auto-measure
     * is on so the list lays out at full height inside the ScrollView and scrolls with it.
     */
    private void setRecyclerView(PageController controller, List<AssetDetailModel> data) {
        adapter = new FranchiseAdapter(controller, catalogGridSizeCalculator.getColumnCount(), Optional.absent());
        catalogRecyclerView = (RecyclerView) controller.findViewById(R.id.catalog_recycler_view);
        catalogRecyclerView.addItemDecoration(new GridSpacingItemDecoration(controller));
        GridLayoutManager layoutManager = new GridLayoutManager(
            controller,
            catalogGridSizeCalculator.getColumnCount()
        );
        catalogRecyclerView.setLayoutManager(layoutManager);
        catalogRecyclerView.setNestedScrollingEnabled(false);
        catalogRecyclerView.getLayoutManager().setAutoMeasureEnabled(true);
        catalogRecyclerView.setAdapter(adapter);
        // The data is set only after the adapter is attached to the RecyclerView.
        adapter.setData(data);
    }

    private void setTopImage(PageController controller) {
        TopHeaderImageView headerImageView = (TopHeaderImageView) controller.findViewById(R.id.top_header_image_view);
        headerImageView.setBannerHeight(heightCalculator, R.dimen.fdp_top_header_height);
        Optional<HypermediaLink> link = assetDetails.getBackgroundImageLink();
        // When the asset has no background image link, a null href is passed to the image loader.
        String href = link.isPresent() ? link.get().getHRef(): null;
        headerImageView.loadHeaderImage(href, ScreenSizeModule.getAlias(true));
    }

    public void initializeToolbar(final PageController controller) {
        View toolbarInclude = controller.findViewById(R.id.toolbar_include);
        Toolbar toolbar = (Toolbar) (toolbarInclude.findViewById(R.id.toolbar));
        // The toolbar's container gets the top bar color before the toolbar shows the asset title.
        toolbarInclude.setBackgroundDrawable(controller.getResources().getDrawable(R.drawable.top_bar_color));
        toolbar.setupFranchiseToolbar(assetDetails.getTitle());
        toolbar.setToolbarClickListener((ToolbarActionItem item) -> {
            // Back and close send the same event; every other action is ignored. The handler that
            // FranchisePageController installs ignores the id and finishes the page.
            switch (item) {
                case BACK:
                case CLOSE:
                    // screen id handed to the back handler
                    ctaDispatcher.fireOnNavigateBack(FranchiseScreen.this, 57);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Pads every item on all four sides, so neighbouring gaps add up. For example, a column
     * spacing of 8 px gives a 16 px gap between two columns but 8 px at each outer edge, and rows
     * work the same way.
     */
    class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private final int spacingRow;
        private final int spacingColumn;

        GridSpacingItemDecoration(Context context) {
            spacingRow = context.getResources().getDimensionPixelSize(R.dimen.catalog_item_spacing_rows);
            spacingColumn = context.getResources().getDimensionPixelSize(R.dimen.catalog_item_spacing_columns);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = spacingRow;
            outRect.left = spacingColumn;
            outRect.right = spacingColumn;
            outRect.bottom = spacingRow;
        }
    }
}
