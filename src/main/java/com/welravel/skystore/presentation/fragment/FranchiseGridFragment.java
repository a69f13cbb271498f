/*
 * Shows a franchise category as a grid. newInstance stores the item, the selection path and an
 * asset type, with no template, no reorder and no content listener. dispatch sends a franchise
 * request for the selected item's endpoint, but only for the Franchise asset type. The grid lists
 * the items of the first catalog, and loading is never delegated.
 */
package com.welravel.skystore.presentation.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.dispatcher.CatalogRequestDispatcher;
import com.welravel.skystore.core.model.vo.client.CatalogVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.module.model.dispatcher.DispatcherModule;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogContentDto;
import com.welravel.skystore.models.platform.content.BannerListDto;
import com.welravel.skystore.presentation.adapter.BaseGridAdapter;
import com.welravel.skystore.presentation.adapter.FranchiseAdapter;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment Displays the items from a Franchise Category.
 */
public class FranchiseGridFragment extends BaseGridFragment {

    protected static final String PARAM_ASSET_TYPE = "assetType";

    public FranchiseGridFragment() {
        this(DispatcherModule.catalogRequestDispatcher());
    }

    public FranchiseGridFragment(CatalogRequestDispatcher catalogRequestDispatcher) {
        super();
        this.catalogRequestDispatcher = catalogRequestDispatcher;
    }


    public static Fragment newInstance(final MenuItemVO item,
                                       final ArrayList<MenuItemVO> menuSelectionPath,
                                       AssetType assetType) {
        final Fragment fragment = new FranchiseGridFragment();
        // Arguments follow the shared getBundle order: no template, content type from the item,
        // reorder off and content listener off.
        final Bundle arguments = getBundle(item, menuSelectionPath, null, item.getContentType(), false, false);
        arguments.putSerializable(PARAM_ASSET_TYPE, assetType);
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void loadEmptyView() {
        emptyContainer.setLayoutResource(R.layout.grid_empty_layout);
        emptyContainer.inflate();
    }

    @Override
    public BaseGridAdapter getAdapter(Context context, int columnWidth, Optional<String> contentBadge) {
        return new FranchiseAdapter(context, columnWidth, contentBadge);
    }

    @Override
    public boolean dispatch() {
        // A missing asset type, or any type but Franchise, sends no request and returns false.
        AssetType assetType = (AssetType) getArguments().getSerializable(PARAM_ASSET_TYPE);
        if(assetType == null) return false;
        if (assetType == AssetType.Franchise) {
            return catalogRequestDispatcher.catalogFranchiseRequest(selectedItem.getEndpoint());
        } else {
          return false;
        }
    }

    @Override
    public List<Object> getFormattedList(List<CatalogVO> catalogVOList,
                                         CatalogContentDto catalogContentDto,
                                         BannerListDto bannerTopList,
                                         BannerListDto bannerBuddiesList) {
        final List<Object> result = new ArrayList<>();
        if (catalogVOList != null) {
            // Only the first catalog in the list contributes; the content DTO and both banner
            // lists are ignored.
            result.addAll(catalogVOList.get(0).getCatalogItems());
        }
        return result;
    }

    @Override
    public boolean delegateLoadContent() {
        // Always false, so this fragment loads its content itself.
        return false;
    }

}
