/*
 * Shows one menu category as a grid of assets. newInstance packs the menu item, the selection path
 * and any filter template from NavigationController into the arguments. onCreate decides whether a
 * submenu exists, and the submenu indicator built from that both draws the submenu and decides
 * whether loading is delegated. dispatch asks the catalog dispatcher for the template when one
 * exists, else for a child or the item itself. getFormattedList places a row of buddy banners and
 * a grouped block of assets among the first assets.
 */
package com.welravel.skystore.presentation.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.dispatcher.CatalogRequestDispatcher;
import com.welravel.skystore.core.model.vo.client.CatalogVO;
import com.welravel.skystore.core.model.vo.client.MenuItemLinkVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.model.dispatcher.DispatcherModule;
import com.welravel.skystore.core.module.view.indicator.SubmenuIndicatorModule;
import com.welravel.skystore.core.phenix.model.vo.Template;
import com.welravel.skystore.core.view.indicator.submenu.AtoZSubmenuPagerIndicator;
import com.welravel.skystore.core.view.indicator.submenu.SubMenuIndicator;
import com.welravel.skystore.core.view.indicator.submenu.SubMenuIndicatorFactory;
import com.welravel.skystore.models.catalog.CatalogContentDto;
import com.welravel.skystore.models.platform.content.BannerListDto;
import com.welravel.skystore.presentation.adapter.BaseGridAdapter;
import com.welravel.skystore.presentation.adapter.CatalogGridAdapter;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.ArrayList;
import java.util.List;

import java8.util.stream.StreamSupport;

/**
 * THis Fragment Displays the items from a Menu Category.
 */
public class CatalogGridFragment extends BaseGridFragment {

    private MenuItemVO menuItem;
    /**
     * NO_OP keeps delegateLoadContent and clearSubMenu usable when setupSubMenu never builds an
     * indicator.
     */
    private SubMenuIndicator submenuIndicator = SubMenuIndicator.NO_OP;
    private final SubMenuIndicatorFactory subMenuIndicatorFactory;
    private List<MenuItemVO> menuSelectionPath;

    public CatalogGridFragment(CatalogRequestDispatcher catalogRequestDispatcher,
                               SubMenuIndicatorFactory subMenuIndicatorFactory) {
        super();
        this.catalogRequestDispatcher = catalogRequestDispatcher;
        this.subMenuIndicatorFactory = subMenuIndicatorFactory;
    }

    public CatalogGridFragment() {
        this(DispatcherModule.catalogRequestDispatcher(),
                SubmenuIndicatorModule.subMenuIndicatorFactory());
    }

    public static Fragment newInstance(final MenuItemVO menuItem, final ArrayList<MenuItemVO> menuSelectionPath, ContentType contentType, boolean reorder) {
        return newInstance(menuItem, menuSelectionPath, contentType, reorder, true);
    }

    public static Fragment newInstance(final MenuItemVO menuItem, final ArrayList<MenuItemVO> menuSelectionPath, ContentType contentType, boolean reorder, boolean addContentListener) {

        Optional<Template> template = NavigationController.getInstance().getFilter(menuItem);
        Fragment fragment = new CatalogGridFragment();
        // A missing template is stored as null, which later makes dispatch fall back to menu
        // items.
        Bundle bundle = getBundle(menuItem, menuSelectionPath, template.orNull(), contentType, reorder, addContentListener);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        menuItem = arguments.getParcelable("menuItem");
        // True when the item has at least one link with the template relation; the field below
        // adds non-empty child items as a second way to have a submenu.
        final boolean hasSubMenu = menuItem != null
                && StreamSupport.stream(menuItem.getAllItemsLinksByRel(MenuItemLinkVO.REL.TEMPLATE)).findFirst().isPresent();
        this.hasSubMenu = menuItem != null &&
                ((menuItem.getItems() != null && !menuItem.getItems().isEmpty()) || hasSubMenu);

        if (this.hasSubMenu) {
            // The path is only read when a submenu exists, so it stays null otherwise.
            menuSelectionPath = arguments.getParcelableArrayList("menuPath");
        }
    }

    @Override
    public boolean delegateLoadContent() {
        return submenuIndicator.shouldDelegateLoadContent();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupSubMenu();
    }

    @Override
    public void loadEmptyView() {
        emptyContainer.setLayoutResource(R.layout.grid_empty_layout);
        emptyContainer.inflate();
    }

    @Override
    public BaseGridAdapter getAdapter(Context context, int columnWidth, Optional<String> contentBadge) {
        return new CatalogGridAdapter(context, columnWidth, contentBadge);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearSubMenu();
    }

    @Override
    protected void clearSubMenu() {
        submenuIndicator.clearSubMenu();
    }

    @Override
    public boolean dispatch() {
        // Priority is the filter template, then a child of the selected item, then the item
        // itself; an out-of-range index falls back to the first child, e.g. index 5 or -1 with 3
        // children requests child 0.
        super.dispatch();
        if (template != null) {
            return catalogRequestDispatcher.catalogRequest(template);
        } else {
            if (selectedItem.getItems() != null && !selectedItem.getItems().isEmpty()) {
                int index = 0;
                if (selectedIndex >= 0 && selectedIndex < selectedItem.getItems().size()) {
                    index = selectedIndex;
                }
                return catalogRequestDispatcher.catalogRequest(selectedItem.getItems().get(index));
            } else {
                return catalogRequestDispatcher.catalogRequest(selectedItem);
            }
        }
    }


    @Override
    public void navigationDidReload() {
        // The template is looked up for the selected item, not the item the fragment was created
        // with.
        template = NavigationController.getInstance().getFilter(selectedItem).orNull();

        // An A-to-Z indicator is kept as it is; any other indicator is rebuilt before the content
        // reloads.
        if (!(submenuIndicator instanceof AtoZSubmenuPagerIndicator)) {
            clearSubMenu();
            setupSubMenu();
        }
        loadContent();
    }

    @Override
    protected void setupSubMenu() {
        // Without a submenu the indicator stays NO_OP and the holder's visibility is left
        // unchanged.
        if (hasSubMenu) {
            submenuIndicator = subMenuIndicatorFactory.createIndicator(menuItem);
            subMenuHolder.setVisibility(View.VISIBLE);
            submenuIndicator.setActionListener(this);
            submenuIndicator.addSubMenu(subMenuHolder, null, null, menuItem, menuSelectionPath, null);
        }
    }

    @Override
    public List<Object> getFormattedList(List<CatalogVO> catalogVOList,
                                         CatalogContentDto catalogContentDto,
                                         BannerListDto bannerTopList,
                                         BannerListDto bannerBuddiesList) {
        // The top banner's content goes in as one element; buddy banners are placed only when both
        // they and enough assets exist.
        final List<Object> resultList = new ArrayList<>();
        if (bannerTopList != null) {
            resultList.add(bannerTopList.getContent());
        }
        if (catalogContentDto != null) {
            final List<?> assetsList = catalogContentDto.getContent().getAssets();
            final int columnNumber = numColumns;

            // With 4 columns this is 4 + 2 × 2 = 8, so at least 8 assets are needed; the result is
            // assets 0-3, the buddy banners, one list of assets 4-7, then assets 8 onward.
            int bannerBuddiesMaxIndexWithMinIndex = getBannerBuddyMaxIndexWithMinIndex(columnNumber);

            if (bannerBuddiesList != null && assetsList.size() >= bannerBuddiesMaxIndexWithMinIndex) {
                List<Object> bannerBuddyOtherAssetsList = new ArrayList<>(assetsList.subList(columnNumber, bannerBuddiesMaxIndexWithMinIndex));
                resultList.addAll(assetsList.subList(0, columnNumber));
                resultList.addAll(bannerBuddiesList.getContent().getBanners());
                // The middle assets are added as one nested list, not spread out; with 2 columns
                // the limit is 2 and this list is empty.
                resultList.add(bannerBuddyOtherAssetsList);
                resultList.addAll(assetsList.subList(bannerBuddiesMaxIndexWithMinIndex, assetsList.size()));
            } else {
                resultList.addAll(assetsList);
            }
        }
        return resultList;
    }

    private int getBannerBuddyMaxIndexWithMinIndex(int columnNumber) {
        return columnNumber + (columnNumber - 2) * 2;
    }

}
