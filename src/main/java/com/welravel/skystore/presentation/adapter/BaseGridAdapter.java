/*
 * Base grid adapter for catalog screens. It holds the item list, the column count and a small-hero
 * height, and leaves span sizes to subclasses. Row holders bind an asset model to a PackShot and
 * record where a tap should lead, and the shared ViewHolder turns that into navigation. Recycled
 * holders clear their image, and detached holders clear their animation.
 */
package com.welravel.skystore.presentation.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.RequestCodes;
import com.welravel.skystore.core.module.util.ImageUrlGeneratorModule;
import com.welravel.skystore.core.module.view.HeroHeightCalculatorModule;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.core.util.ImageUrlGenerator;
import com.welravel.skystore.core.view.HeroHeightCalculator;
import com.welravel.skystore.core.view.ImageDimensions;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.presentation.view.widget.PackShot;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGridAdapter extends RecyclerView.Adapter<BaseGridAdapter.ViewHolder> {

    public static final int BANNER_SIZE = 2;
    static final int ROW_SIZE = 1;
    /**
     * View-type ids with distinct values from 0 to 8, for telling item kinds apart.
     */
    static final int VIEW_TYPE_ROW = 0;
    static final int VIEW_TYPE_BANNER = 1;
    static final int VIEW_TYPE_HERO = 2;
    static final int VIEW_TYPE_BANNER_BUDDY = 3;
    static final int VIEW_TYPE_SECTION_HEADER = 4;
    static final int VIEW_TYPE_SHOW_MORE = 5;
    static final int VIEW_TYPE_MY_LIBRARY_ROW = 6;
    static final int VIEW_TYPE_FRANCHISE = 7;
    static final int VIEW_TYPE_HEADER = 8;

    protected final Context context;
    protected final ImageUrlGenerator imageUrlGenerator;
    /**
     * Starts as an empty list rather than null, so getData and getItem have a list before setData
     * is called.
     */
    protected List<?> data = new ArrayList<>();
    protected final NavigationController navigationController;
    /**
     * Height for small hero images, computed in setSizes.
     */
    int heroHeight;
    int numColumns;
    HeroHeightCalculator heroHeightCalculator;
    private final Optional<String> navClass;

    BaseGridAdapter(Context context, int numColumns,  Optional<String> navClass) {
        this.context = context;
        this.numColumns = numColumns;
        this.imageUrlGenerator = ImageUrlGeneratorModule.imageUrlGenerator();
        this.navigationController = NavigationController.getInstance();
        this.heroHeightCalculator = HeroHeightCalculatorModule.heroHeightCalculator();
        // Must run after heroHeightCalculator is assigned, because setSizes reads it.
        setSizes();
        this.navClass = navClass;
    }

    /**
     * The given list is kept by reference and the whole grid is redrawn. Later changes made to
     * that same list need another notify to show.
     */
    public void setData(List<?> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public int getNumColumns() {
        return numColumns;
    }

    public List<?> getData() {
        return data;
    }

    /**
     * Refreshes heroHeight, then stores the new column count.
     */
    public void updateNumColumns(int newNumColumns) {
        setSizes();
        numColumns = newNumColumns;
    }

    protected final Optional<String> getNavClass() {
        return navClass;
    }


    private void setSizes() {
        heroHeight = heroHeightCalculator.getHeight(ImageDimensions.HERO_SMALL);
    }

    /**
     * The position must be within data, or List.get throws IndexOutOfBoundsException.
     */
    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * Number of grid columns the item at this position spans.
     */
    public abstract int getSpanSize(int position);

    @Override
    public void onViewRecycled(ViewHolder holder) {
        holder.cleanUp();
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        holder.clearAnimation();
    }

    class ViewHolderRow extends ViewHolder implements View.OnClickListener {
        PackShot packShot;

        ViewHolderRow(View container) {
            super(container);
            packShot = (PackShot) container.findViewById(R.id.img_packshot);
            container.setOnClickListener(this);
        }

        /**
         * Expects an AssetDetailModel at this position. The self link wins over the asset link,
         * and with neither, endPoint is null so a tap opens nothing.
         */
        void bindView(int position) {
            AssetDetailModel asset = (AssetDetailModel) getItem(position);
            this.assetType = asset.getAssetType().get();
            // The section type may be null when the asset has none.
            this.sectionType = asset.getCatalogSection().orNull();
            if (asset.getSelfLink().isPresent()) {
                this.endPoint = asset.getSelfLink().get().getHRef();
            } else if (asset.getAssetLink().isPresent()) {
                this.endPoint = asset.getAssetLink().get().getHRef();
            } else {
                this.endPoint = null;
            }
            packShot.setAssetInfo(asset, Optional.absent(), imageUrlGenerator, ConfigUI.PackshotType.packshotCatalog, BaseGridAdapter.this.getNavClass());
        }

        /**
         * Clears the image so a reused holder does not keep showing the previous asset.
         */
        @Override
        void cleanUp() {
            packShot.cleanImage();
        }

        @Override
        public void onClick(View v) {
            openPDP();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected AssetType assetType;
        protected CatalogSectionType sectionType;
        /**
         * Target href set by bindView. When it is blank, openPDP does nothing.
         */
        String endPoint;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        void cleanUp() {

        }

        void clearAnimation() {
            itemView.clearAnimation();
        }

        synchronized void openPDP() {
            openPDP(endPoint, assetType, sectionType);
        }

        /**
         * With a non-blank endpoint, non-franchise assets open the programme details page and
         * franchise assets open the franchise page.
         */
        void openPDP(String endPoint, AssetType assetType, CatalogSectionType sectionType) {
            if (!Strings.isBlank(endPoint) && assetType != AssetType.Franchise) {
                Intent intent = NavigationController
                        .getProgrammeDetailsIntent(context, endPoint, null, null, null, null,
                                ActionBarState.PDP, assetType, sectionType);
                // An Activity context starts details for a result with PDP_REQUEST_CODE, while any
                // other context just starts it.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, RequestCodes.PDP_REQUEST_CODE);
                } else {
                    context.startActivity(intent);
                }
            } else if (!Strings.isBlank(endPoint)) {
                Intent intent = NavigationController.getFranchisePageController(context, endPoint);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(intent);
            }
        }
    }
}
