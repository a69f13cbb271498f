/*
 * Presents a fixed list of catalog search results, each row showing the title, a meta line, the
 * short synopsis and a packshot image. The meta line joins year and duration for programmes with
 * the ratings label, leaving out empty parts. A preferences value read once in the constructor is
 * passed to every packshot, wrapped as an optional.
 */
package com.welravel.skystore.core.view.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.core.util.ImageUrlGenerator;
import com.welravel.skystore.core.util.RatingsUtils;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.presentation.view.widget.BridgePackshotModule;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

public class SearchResultsAdapter implements ListAdapter {

    private final Context context;
    private final List<AssetDetailModel> searchResults;
    private ImageUrlGenerator imageUrlGenerator;
    /**
     * Points at the packshot view of the row most recently bound in getView. loadPackshotImage
     * works on this field, so it depends on getView having assigned it first.
     */
    private BridgePackshotModule packshotModule;

    private final String navClass;

    public SearchResultsAdapter(Context context, List<AssetDetailModel> searchResults, ImageUrlGenerator imageUrlGenerator) {
        this.context = context;
        this.searchResults = searchResults;
        this.imageUrlGenerator = imageUrlGenerator;
        // A missing key gives null, which loadPackshotImage turns into an absent optional.
        navClass = SkyPreferencesModule.skyPreferences().getString("searchNavClass", null);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Observers are not stored, so no list view is told when searchResults changes.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getCount() {
        return searchResults.size();
    }

    @Override
    public AssetDetailModel getItem(int position) {
        return searchResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its inflated layout and only has its contents replaced below.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_search_result, parent, false);
        }

        TextView headTextView = (TextView) convertView.findViewById(R.id.txt_catalog_title);
        AssetDetailModel assetDetailModel = searchResults.get(position);
        headTextView.setText(assetDetailModel.getTitle());
        TextView bodyTextView = (TextView) convertView.findViewById(R.id.txt_meta_info);
        bodyTextView.setText(getDurationYearCertString(assetDetailModel));
        TextView desc = (TextView) convertView.findViewById(R.id.txt_description);
        desc.setText(assetDetailModel.getShortSynopsis());
        packshotModule = (BridgePackshotModule) convertView.findViewById(R.id.img_packshot);
        loadPackshotImage(assetDetailModel);

        parent.invalidate();
        parent.refreshDrawableState();

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return searchResults.isEmpty();
    }

    private String getDurationYearCertString(AssetDetailModel assetDetailModel) {
        StringBuilder stringBuilder = new StringBuilder();

        // An asset with no type is treated as a programme, so it also gets year and duration.
        if (assetDetailModel.getAssetType().or(AssetType.Programme).equals(AssetType.Programme)) {
            buildHeadText(Integer.toString(assetDetailModel.getYear()), stringBuilder);
            buildHeadText(String.valueOf(assetDetailModel.getDuration()), stringBuilder);
        }

        // The ratings label always comes last. For example, year 2010, duration 120 and a label of
        // 15 give 2010, 120 and 15 joined by the movieInfoSpacing string.
        buildHeadText(RatingsUtils.getLabel(assetDetailModel.getRatings(), context), stringBuilder);

        return stringBuilder.toString();
    }

    private void buildHeadText(String text, StringBuilder stringBuilder) {
        // Null or empty parts are dropped, and the spacing string goes only between parts, never
        // before the first one.
        if (null != text && !text.isEmpty()) {

            if (stringBuilder.length() != 0) {
                stringBuilder.append(context.getString(R.string.movieInfoSpacing));
            }

            stringBuilder.append(text);
        }
    }

    public void loadPackshotImage(AssetDetailModel assetDetailModel) {
        // initialize is called before setAssetInfo on every bind, recycled rows included.
        packshotModule.initialize();
        packshotModule.setAssetInfo(assetDetailModel, Optional.absent(), imageUrlGenerator, ConfigUI.PackshotType.packshotSearch, Optional.fromNullable(navClass));
    }

}
