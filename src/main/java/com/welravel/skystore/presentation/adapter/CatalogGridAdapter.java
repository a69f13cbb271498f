/*
 * Renders a mixed catalog grid in which each item's class picks its layout: a BannerListContent
 * becomes a full-width hero carousel, a BannerModel a two-cell promo banner, a non-empty list of
 * AssetDetailModel a nested grid filling the other numColumns - 2 cells, and anything else a
 * single-cell row. getItemViewType is the one place codes are chosen; onCreateViewHolder,
 * onBindViewHolder, getSpanSize and GridSpacingItemDecoration all branch on those codes, so they
 * must change together. Taps go to openPDP with the asset type, catalog section and link taken
 * from the bound item.
 */
package com.welravel.skystore.presentation.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.OnHeroClickListener;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.module.util.ScreenSizeModule;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.core.view.ImageDimensions;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.platform.content.BannerListContent;
import com.welravel.skystore.models.platform.content.BannerModel;
import com.welravel.skystore.presentation.view.widget.HeroBanner;
import com.welravel.skystore.presentation.view.widget.PackShot;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.HashMap;
import java.util.List;

public class CatalogGridAdapter extends BaseGridAdapter {
    /**
     * Item view cache size for each nested banner-buddy RecyclerView, so up to this many
     * off-screen children are kept without rebinding.
     */
    private static final int NUMBER_OF_OFFSCREEN_VIEWS_TO_RETAIN = 20;

    public CatalogGridAdapter(Context context, int numColumns, final Optional<String> navClass) {
        super(context, numColumns, navClass);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Codes come from getItemViewType: 1 banner, 2 hero, 3 banner buddy; 0 and 4 both fall to
        // the single-cell row layout.
        switch (viewType) {
            case 1:
                return new ViewHolderBanner(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_catalog_banner, parent, false));
            case 2:
                return new ViewHolderHero(LayoutInflater.from(parent.getContext()).inflate(R.layout.carousel_hero, parent, false));
            case 3:
                return new ViewHolderBannerBuddy(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_catalog_banner_buddy, parent, false));
            default:
                return new ViewHolderRow(LayoutInflater.from(parent.getContext()).inflate(R.layout.catalog_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each holder is cast to the class onCreateViewHolder built for the same code, so the two
        // switches must stay in step or the cast throws ClassCastException.
        switch (getItemViewType(position)) {
            case 1:
                populateBanner((ViewHolderBanner) holder, position);
                break;
            case 2:
                populateHero((ViewHolderHero) holder, position);
                break;
            case 3:
                populateBannerBuddy((ViewHolderBannerBuddy) holder, position);
                break;
            case 0:
                ((ViewHolderRow) holder).bindView(position);
                break;
        }
    }

    private void populateBannerBuddy(final ViewHolderBannerBuddy holder, final int position) {
        // Type 3 ensures a non-empty List whose first element is an AssetDetailModel; the whole
        // list becomes the nested adapter's data.
        List assets = (List) getItem(position);
        // Columns are refreshed before the data is set, so a reused holder follows the outer
        // adapter's current numColumns.
        holder.refreshData();
        holder.adapter.setData(assets);
    }

    private void populateHero(final ViewHolderHero holder, final int position) {
        BannerListContent bannerListContent = (BannerListContent) getItem(position);
        // The banner on show is read before setBannerContent replaces the list and, if there was
        // one, passed back afterwards, so a rebind asks for the same banner again.
        BannerModel currentBanner = holder.heroBanner.getCurrentBanner();
        holder.heroBanner.setBannerContent(context, bannerListContent.getBanners(), getBannerExtraParams());
        holder.heroBanner.setDimensions(heroHeight);
        holder.heroBanner.refreshBannerContent(getBannerExtraParams());
        if (currentBanner != null) {
            holder.heroBanner.setCurrentBanner(currentBanner);
        }
    }

    /**
     * Builds hero image query parameters: width and height from the HERO_SMALL dimensions (indexes
     * 0 and 1) plus the screen alias value, keyed by names from string resources. A new map is
     * made per call, so populateHero builds two per bind.
     */
    private HashMap<String, String> getBannerExtraParams() {
        int[] dimensions = heroHeightCalculator.getImageDimensions(ImageDimensions.HERO_SMALL);
        HashMap<String, String> extraParams = new HashMap<>();
        extraParams.put(context.getString(R.string.constant_image_width_query_variable), Integer.toString(dimensions[0]));
        extraParams.put(context.getString(R.string.constant_image_height_query_variable), Integer.toString(dimensions[1]));
        extraParams.put(context.getString(R.string.constant_image_mesh_query_variable), ScreenSizeModule.getAliasValue(false));
        return extraParams;
    }

    private void populateRow(final ViewHolderRow holder, final int position) {
        final AssetDetailModel catalogVO = (AssetDetailModel) getItem(position);
        holder.assetType = catalogVO.getAssetType().orNull();
        holder.sectionType = catalogVO.getCatalogSection().orNull();
        holder.endPoint = catalogVO.getSelfLink().get().getHRef();
        holder.packShot.setAssetInfo(catalogVO, Optional.absent(), imageUrlGenerator,
                ConfigUI.PackshotType.packshotCatalog, getNavClass());
    }

    private void populateBanner(ViewHolderBanner holder, int position) {
        BannerModel bannerModel = (BannerModel) getItem(position);
        // The click fields are filled from the asset when the banner has one, and in that case the
        // asset link must also be present for get(). Otherwise they are cleared.
        if (bannerModel.getAsset().isPresent()) {
            AssetDetailModel assetDetail = bannerModel.getAsset().get();
            holder.assetType = assetDetail.getAssetType().orNull();
            holder.sectionType = assetDetail.getCatalogSection().orNull();
            holder.endPoint = bannerModel.getAssetLink().get().getHRef();
        } else {
            holder.assetType = null;
            holder.sectionType = null;
            holder.endPoint = null;
        }
        holder.bannerImageView.setBannerInfo(bannerModel, imageUrlGenerator,
                ConfigUI.PackshotType.packshotPromo);
    }

    @Override
    public int getItemViewType(final int position) {
        // A List counts as type 3 only when non-empty and its first element is an
        // AssetDetailModel; an empty list, or one of other objects, is 0.
        Object catalogItem = getItem(position);
        if (catalogItem instanceof MenuItemVO) {
            return 4;
        } else {
            if (catalogItem instanceof BannerListContent) {
                return 2;
            } else if (catalogItem instanceof BannerModel) {
                return 1;
            }
            if (catalogItem instanceof List && !((List) catalogItem).isEmpty() && ((List) catalogItem).get(0) instanceof AssetDetailModel) {
                return 3;
            }
            return 0;
        }
    }

    @Override
    public int getSpanSize(final int position) {
        // A banner and the buddy after it fill exactly one row: with numColumns = 5 the banner
        // takes 2 cells and the buddy 3, while the hero spans all 5.
        switch (getItemViewType(position)) {
            case 2:
                return numColumns;
            case 1:
                return 2;
            case 3:
                return numColumns - 2;
            default:
                return 1;
        }
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    /**
     * Promo banner holder; the whole item view is clickable, and populateBanner fills or clears
     * its assetType, sectionType and endPoint on each bind.
     */
    private class ViewHolderBanner extends ViewHolder implements View.OnClickListener {
        private PackShot bannerImageView;

        ViewHolderBanner(final View parent) {
            super(parent);
            bannerImageView = (PackShot) parent.findViewById(R.id.img_banner);
            parent.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            openPDP();
        }
    }

    /**
     * Holds a nested CatalogGridAdapter of numColumns - 2 columns inside one grid cell; its
     * AssetDetailModel items are type 0 there, so each is a single-cell row. The inner adapter is
     * made once per holder and reused on every bind.
     */
    private class ViewHolderBannerBuddy extends ViewHolder {

        private CatalogGridAdapter adapter;
        private RecyclerView bannerBuddyRecyclerView;

        ViewHolderBannerBuddy(final View parent) {
            super(parent);
            bannerBuddyRecyclerView = (RecyclerView) parent.findViewById(R.id.banner_buddy_recycler_view);
            adapter = new CatalogGridAdapter(parent.getContext(), numColumns - 2, getNavClass());
            bannerBuddyRecyclerView.setAdapter(adapter);
            // With paddingLateralRow true every inner item gets left and right spacing whatever
            // its position.
            bannerBuddyRecyclerView.addItemDecoration(new GridSpacingItemDecoration(parent.getContext(), adapter, true));
            bannerBuddyRecyclerView.setHasFixedSize(true);
            bannerBuddyRecyclerView.setItemViewCacheSize(NUMBER_OF_OFFSCREEN_VIEWS_TO_RETAIN);
            bannerBuddyRecyclerView.setDrawingCacheEnabled(true);
            bannerBuddyRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        }

        void refreshData() {
            adapter.updateNumColumns(numColumns - 2);
            // A new GridLayoutManager is set on each bind so the inner span count matches
            // numColumns - 2 even if numColumns changed since the holder was made.
            bannerBuddyRecyclerView.setLayoutManager(new GridLayoutManager(bannerBuddyRecyclerView.getContext(), numColumns - 2));
        }
    }

    /**
     * Hero carousel holder; it listens for HeroBanner clicks, which report the BannerModel tapped.
     */
    private class ViewHolderHero extends ViewHolder implements OnHeroClickListener {
        private HeroBanner heroBanner;

        ViewHolderHero(final View parent) {
            super(parent);
            heroBanner = (HeroBanner) parent.findViewById(R.id.hero_banner);
            heroBanner.setHeroOnClickListener(this);
        }

        @Override
        public void onHeroItemClicked(final BannerModel bannerContent) {
            // The tap opens the product page only when there is a non-empty link and an asset with
            // both type and section present; otherwise it does nothing. TextUtils.isEmpty treats a
            // null endPoint as empty.
            String endPoint = null;
            if (bannerContent.getAssetLink().isPresent()) {
                endPoint = bannerContent.getAssetLink().get().getHRef();
            }
            if (bannerContent.getAsset().isPresent()) {
                AssetDetailModel assetDetailModel = bannerContent.getAsset().get();
                AssetType assetType = assetDetailModel.getAssetType().orNull();
                CatalogSectionType catalogSectionType = assetDetailModel.getCatalogSection().orNull();
                if (!TextUtils.isEmpty(endPoint) && assetType != null && catalogSectionType != null) {
                    openPDP(endPoint, assetType, catalogSectionType);
                }
            }
        }
    }
}
