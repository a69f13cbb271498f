/*
 * Fetches and shows a sectioned grid of "my library" catalogs for one selected menu item. dispatch
 * asks the catalog dispatcher for either the item's child entries or the item itself.
 * getFormattedList then flattens the returned catalogs into one list: a header, then each
 * non-empty catalog's section followed by its items. Catalogs are matched to sections by list
 * index, so both sides must come from the same source, either the child entries or the single
 * entry built by getSections. The empty view and the adapter's find-more option both switch on
 * whether NavigationController is in act-as-player mode.
 */
package com.welravel.skystore.presentation.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.dispatcher.CatalogRequestDispatcher;
import com.welravel.skystore.core.model.vo.client.CatalogItemVO;
import com.welravel.skystore.core.model.vo.client.CatalogVO;
import com.welravel.skystore.core.model.vo.client.MenuItemLinkVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.MyLibraryHeaderModel;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.configUI.ConfigUIModule;
import com.welravel.skystore.core.module.model.dispatcher.DispatcherModule;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.core.phenix.devtools.admin.model.Size;
import com.welravel.skystore.core.view.indicator.submenu.SkyPageChangeListener;
import com.welravel.skystore.models.catalog.CatalogContentDto;
import com.welravel.skystore.models.platform.content.BannerListDto;
import com.welravel.skystore.presentation.adapter.BaseGridAdapter;
import com.welravel.skystore.presentation.adapter.MyLibraryGridAdapter;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyLibraryGridFragment extends BaseGridFragment implements SkyPageChangeListener{

    /**
     * Uses the dispatcher from DispatcherModule. The second constructor accepts any dispatcher
     * instead.
     */
    public MyLibraryGridFragment() {
        this(DispatcherModule.catalogRequestDispatcher());
    }

    public MyLibraryGridFragment(CatalogRequestDispatcher catalogRequestDispatcher) {
        super();
        this.catalogRequestDispatcher = catalogRequestDispatcher;
    }

    /**
     * Same as the five-argument overload with isSectioned set to true.
     */
    public static Fragment newInstance(MenuItemVO selectedItem, ArrayList<MenuItemVO> data, ContentType contentType, boolean isXLTablet) {
        return newInstance(selectedItem, data, contentType, isXLTablet, true);
    }

    public static Fragment newInstance(MenuItemVO selectedItem, ArrayList<MenuItemVO> data, ContentType contentType, boolean isXLTablet, boolean isSectioned) {
        BaseGridFragment fragment =  new MyLibraryGridFragment();
        fragment.setArguments(getBundle(selectedItem, data, null, contentType, isXLTablet, isSectioned));
        return fragment;
    }

    @Override
    public void loadEmptyView() {
        // In act-as-player mode the empty view shows only body text, with no link to browse.
        if (NavigationController.getInstance().isActAsPlayer()) {
            emptyContainer.setLayoutResource(R.layout.my_library_empty_layout_act_as_player);
            View v = emptyContainer.inflate();
            TextView txtEmptySubTitle = v.findViewById(R.id.txt_empty_body);
            // Only ContentType.MyMovies picks the movies text; every other content type falls
            // through to the TV text.
            String body = contentType == ContentType.MyMovies ? getString(R.string.txtEmptyBodyMovies) : getString(R.string.txtEmptyBodyTV);
            txtEmptySubTitle.setText(body);
        } else {

            emptyContainer.setLayoutResource(R.layout.my_library_empty_layout);
            View view = emptyContainer.inflate();
            TextView txtEmptyTitle = view.findViewById(R.id.txt_empty);
            TextView txtFindOutMore = view.findViewById(R.id.txt_find_out_more);
            // Tapping find-out-more opens the browse screen on Home. Android requires
            // FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is not an
            // Activity, and here it is started through MainAppModule.mainApp().
            txtFindOutMore.setOnClickListener(v -> {
                Intent intent = NavigationController.getBrowseIntent(MainAppModule.mainApp(), ContentType.Home);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainAppModule.mainApp().startActivity(intent);
            });
            String emptyTitle = contentType == ContentType.MyMovies ? getString(R.string.moviesSavedHere) : getString(R.string.episodesSavedHere);
            txtEmptyTitle.setText(emptyTitle);
            View discoveryView = view.findViewById(R.id.empty_discovery);
            // The placeholder takes the default width and a height scaled by the catalog
            // packshot's aspect ratio, so it has the same shape as a real catalog tile.
            Size packshotSize = ConfigUIModule.configUI().getPackshotSizeWithName(ConfigUI.PackshotType.packshotCatalog);
            int width = getResources().getDimensionPixelOffset(R.dimen.grid_empty_find_out_more_default_width);

            discoveryView.setLayoutParams(new LinearLayout.LayoutParams(width,
                    packshotSize.getAspectRatioAdjustedHeightPixelOffset(width)));
        }
    }

    /**
     * Runs the base dispatch first and then sends the library request. It relies on selectedItem
     * already being set, because it is read without a null check.
     */
    @Override
    public boolean dispatch(){
        boolean isRequestDispatched;
        super.dispatch();
        getSections();
        if(selectedItem.getItems() != null && !selectedItem.getItems().isEmpty()){
            isRequestDispatched = catalogRequestDispatcher.myLibraryRequest(selectedItem.getItems());
        }
        else{
            // With no child entries, the selected item alone is requested. This matches the single
            // section that getSections builds, so catalog 0 lines up with section 0.
            isRequestDispatched = catalogRequestDispatcher.myLibraryRequest(Collections.singletonList(selectedItem));
        }
        return isRequestDispatched;
    }

    /**
     * Example: sections A, B, C with catalogs [c0 with 2 items, c1 empty] give [header, A, c0
     * item1, c0 item2]. B is dropped because its catalog is empty, and C because no catalog exists
     * at index 2. With no sections or null catalogs, the result is empty and has no header.
     */
    @Override
    public List<Object> getFormattedList(List<CatalogVO> catalogs, CatalogContentDto config, BannerListDto verticalBannerDto, BannerListDto horizontalBannerDto) {
        List<Object> itemsList = new ArrayList<>();
        List<MenuItemVO> sections = getSections();
        if(!sections.isEmpty() && catalogs != null) {
            // The header reuses the same movie/TV body strings as the act-as-player empty view.
            int title = contentType == ContentType.MyMovies ? R.string.txtEmptyBodyMovies : R.string.txtEmptyBodyTV;
            itemsList.add(new MyLibraryHeaderModel(getResources().getString(title)));
            for(int i = 0; i < sections.size(); i++){
                if(catalogs.size() > i) {
                    CatalogVO catalog = catalogs.get(i);
                    List<CatalogItemVO> items = catalog.getCatalogItems();
                    if (!items.isEmpty()) {
                        itemsList.add(sections.get(i));
                        itemsList.addAll(items);
                    }
                }
            }
        }
        return itemsList;
    }

    @Override
    public BaseGridAdapter getAdapter(Context context, int defaultSpanCount, Optional<String> pageTitle) {
        return new MyLibraryGridAdapter(context, defaultSpanCount, pageTitle);
    }

    /**
     * The base class first fills the adapter, and then the find-more option is turned on only
     * outside act-as-player mode. The cast holds because getAdapter always creates a
     * MyLibraryGridAdapter.
     */
    @Override
    protected void showCatalogData(List<CatalogVO> catalogsList, CatalogContentDto catalogContentDto,
                                   BannerListDto verticalBannerDto, BannerListDto horizontalBannerDto, RevealContentAnimation revealContentAnimation, boolean showContent) {
        super.showCatalogData(catalogsList, catalogContentDto, verticalBannerDto, horizontalBannerDto, revealContentAnimation, showContent);
        ((MyLibraryGridAdapter) adapter).setFindMore(!NavigationController.getInstance().isActAsPlayer());
    }

    /**
     * Returns an empty list when selectedItem is null. Otherwise it returns the item's own child
     * list unchanged, or an immutable one-element list when there are no children.
     */
    private List<MenuItemVO> getSections() {
        List<MenuItemVO> sections = new ArrayList<>();
        if(selectedItem != null) {
            if (selectedItem.getItems() == null || selectedItem.getItems().size() == 0) {
                // The synthesized section points its catalog link at the selected item's endpoint
                // and copies its label, nav class and content type, so it can stand in as the only
                // section.
                MenuItemLinkVO catalogLink = MenuItemLinkVO.Builder.aMenuItemVO()
                        .rel(MenuItemLinkVO.REL.CATALOG.getKey())
                        .href(selectedItem.getEndpoint())
                        .build();
                MenuItemVO noItemsSection = MenuItemVO.Builder.aMenuItemVO()
                        .links(catalogLink)
                        .label(selectedItem.getLabel())
                        .navClass(selectedItem.getNavClass())
                        .contentType(selectedItem.getContentType())
                        .build();
                sections = Collections.singletonList(noItemsSection);
            } else {
                sections = selectedItem.getItems();
            }
        }
        return sections;
    }

    @Override
    public boolean delegateLoadContent() {
		return false;
	}

    /**
     * Redraws every item each time the page becomes visible in the pager.
     */
    @Override
    public void onVisibleInPager() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvisibleInPager() {

    }
}
