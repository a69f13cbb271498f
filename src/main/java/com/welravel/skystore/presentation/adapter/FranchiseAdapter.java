/*
 * Shows franchise content as a uniform grid: every position gets the same single-cell row holder,
 * view type 7 and span 1. Items are ProgrammeDetailsWrapperVO or AssetDetailModel; each is drawn
 * in the holder's packshot, and its asset type, catalog section and link are copied to the holder
 * for click handling.
 */
package com.welravel.skystore.presentation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.support.arrow.optional.Optional;

public class FranchiseAdapter extends BaseGridAdapter {

    public FranchiseAdapter(final Context context, final int numColumns, final Optional<String> navClass) {
        super(context, numColumns, navClass);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new ViewHolderRow(LayoutInflater.from(parent.getContext()).inflate(R.layout.catalog_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        populateFranchiseRow((ViewHolderRow) holder, position);
    }

    private void populateFranchiseRow(final ViewHolderRow holder, final int position) {
        Object franchiseItem = getItem(position);
        // The item's class picks which click-info helper and which setCatalogInfo overload are
        // used.
        if (franchiseItem instanceof ProgrammeDetailsWrapperVO) {
            ProgrammeDetailsWrapperVO franchiseVO = (ProgrammeDetailsWrapperVO) getItem(position);
            setInfoForClick(holder, franchiseVO);
            holder.packShot.setCatalogInfo(franchiseVO, null, imageUrlGenerator);
        } else if (franchiseItem instanceof AssetDetailModel) {
            AssetDetailModel catalogVO = (AssetDetailModel) getItem(position);
            setInfoForClickAssetDetail(holder, catalogVO);
            holder.packShot.setCatalogInfo(catalogVO, null, imageUrlGenerator);
        }
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    /**
     * Absent values fall back to AssetType.Programme, CatalogSectionType.Na and the href of
     * HypermediaLink.EMPTY, so no Optional get() can throw here.
     */
    private void setInfoForClick(final ViewHolderRow holder, final ProgrammeDetailsWrapperVO catalogVO) {
        holder.assetType = catalogVO.getAssetType().or(AssetType.Programme);
        holder.sectionType = catalogVO.getCatalogSection().or(CatalogSectionType.Na);
        holder.endPoint = catalogVO.getSelfLink().or(HypermediaLink.EMPTY).getHRef();
    }

    /**
     * Same fallbacks as setInfoForClick, applied to AssetDetailModel items.
     */
    private void setInfoForClickAssetDetail(final ViewHolderRow holder, final AssetDetailModel catalogVO) {
        holder.assetType = catalogVO.getAssetType().or(AssetType.Programme);
        holder.sectionType = catalogVO.getCatalogSection().or(CatalogSectionType.Na);
        holder.endPoint = catalogVO.getSelfLink().or(HypermediaLink.EMPTY).getHRef();
    }

    @Override
    public int getItemViewType(final int position) {
        // One constant type, so any holder can be reused for any position.
        return 7;
    }

    @Override
    public int getSpanSize(final int position) {
        return 1;
    }
}
