/*
 * Drives a season tab strip and a pager of season pages on a box set product page. initialize must
 * run first: it stores three listeners and looks up the tab layout and pager from the parent
 * layout, and the other methods work on those two views. setDetails builds a SeasonPagerAdapter,
 * links the tabs to the pager, swaps in inflated tab views and picks the starting season; a later
 * call that keeps the adapter only pushes entitlement changes. The update methods forward
 * franchise, entitlement and playback progress to the adapter. lastTouchedPosition is shared
 * state: page selections and setAssetPlayableSeasonTab write it, and setDetails reads it so a
 * rebuild reopens the season last shown.
 */
package com.welravel.skystore.presentation.pdp.indicators;

import android.app.FragmentManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.dispatcher.listener.BoxSetSeasonDetailsDispatcherListener;
import com.welravel.skystore.core.model.vo.client.EntitlementContentVO;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.FranchiseVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.enumeration.EntitlementType;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.view.adapter.pager.SeasonPagerAdapter;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.presentation.pdp.fragments.BoxSetSeasonDetailsFragment;
import com.welravel.skystore.presentation.pdp.listeners.OnBoxSetSeasonListActionListener;
import com.welravel.skystore.presentation.pdp.listeners.OnPdpDetailsActionListener;
import com.welravel.skystore.presentation.pdp.listeners.PDPBoxSetSeasonsIndicator;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class PDPBoxSetSeasonViewIndicator implements PDPBoxSetSeasonsIndicator {

    private ViewPager pager;
    private TabLayout seasonListTabLayout;
    /**
     * Stays -1 until a page is selected or setAssetPlayableSeasonTab finds a match; while -1,
     * setDetails opens the season holding the last played content instead.
     */
    private int lastTouchedPosition = -1;

    private OnBoxSetSeasonListActionListener actionListener;
    private BoxSetSeasonDetailsDispatcherListener requestListener;
    private OnPdpDetailsActionListener onPdpDetailsActionListener;

    /**
     * Must run before the other methods, since pager and seasonListTabLayout are only set here;
     * clearListeners, updateWithAssetPlayables and selectSeason use pager without a null check.
     */
    @Override
    public void initialize(View parentLayout,
                           OnBoxSetSeasonListActionListener actionListener, BoxSetSeasonDetailsDispatcherListener requestListener, OnPdpDetailsActionListener onPdpDetailsActionListener) {
        this.actionListener = actionListener;
        this.requestListener = requestListener;
        this.onPdpDetailsActionListener = onPdpDetailsActionListener;
        seasonListTabLayout = parentLayout.findViewById(R.id.season_selector_list);
        pager = parentLayout.findViewById(R.id.pager);
    }

    /**
     * With no pager nothing happens; otherwise it either rebuilds the adapter and chooses the
     * opening season, or keeps the adapter and only applies a non-null entitlement.
     */
    @Override
    public void setDetails(final FragmentManager fm, ProgrammeDetailsWrapperVO programmeDetailsVO, EntitlementVO entitlementVO,
                           final FranchiseVO franchiseVO,  boolean loadItems, List<OfferModel> offerModels, List<EntitlementType> entitlementTypeModels, Optional<UserOptionsContent> userOptionsContentModel, AssetDetailModel assetDetailModel) {

        // Rebuild the adapter when requested or when none exists yet.
        boolean invalidatePager = pager != null && (loadItems || pager.getAdapter() == null);

        if (invalidatePager) {

            // The adapter gets all page data and the listeners given to initialize, so each season
            // page reports through them.
            SeasonPagerAdapter seasonPagerAdapter = new SeasonPagerAdapter(fm, programmeDetailsVO, entitlementVO, franchiseVO, requestListener, offerModels, onPdpDetailsActionListener, actionListener, entitlementTypeModels, assetDetailModel, userOptionsContentModel);
            pager.setAdapter(seasonPagerAdapter);

            // This creates one tab per adapter page, so it has to come before setCustomTabs, which
            // loops over those tabs.
            seasonListTabLayout.setupWithViewPager(pager);

            setCustomTabs();

            // Records every page selection so that a later rebuild can reopen the same season;
            // clearListeners removes the listeners added here.
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(final int position) {
                    lastTouchedPosition = position;
                }
            });
            // Every link down to the contents list and the last played value must be present, or
            // the code falls back to the first season.
            if (entitlementVO != null && entitlementVO.getContentVO() != null && entitlementVO.getContentVO().getContentsVO() != null && entitlementVO.getLastPlayed() != null) {
                final EntitlementContentVO entitlementContentVO = EntitlementContentVO.getParentVOById(entitlementVO.getContentVO().getContentsVO(), entitlementVO.getLastPlayedId());
                // A remembered selection wins: with lastTouchedPosition 2 the pager opens tab 2;
                // with -1 it opens the season whose asset id matches, or 0 if none matches.
                int tabIndex = lastTouchedPosition == -1 ? getSeasonIndexById(programmeDetailsVO, entitlementContentVO.getAssetId()) : lastTouchedPosition;
                pager.setCurrentItem(tabIndex);
                // Copied to a final local so the posted lambda can capture it.
                final int position = tabIndex;
                // Posted so the indicator moves on a later main-thread pass, after the new tabs
                // have been added; the null check is made again when the post runs.
                seasonListTabLayout.post(() -> {
                    if(seasonListTabLayout != null){
                        seasonListTabLayout.setScrollPosition(position, 0,false);
                    }
                });
            } else {
                pager.setCurrentItem(0);
            }
        } else if (entitlementVO != null) {
            // The adapter is kept, so only entitlement data changes; this is skipped when the
            // entitlement is null.
            updateEntitlement(entitlementVO);
        }
    }

    /**
     * Replaces each tab's view with an inflated custom_tab_item holding the adapter's page title,
     * marking the tab at the selected position as selected; it needs the adapter set and the tabs
     * created first.
     */
    private void setCustomTabs() {
        Context context = pager.getContext();
        PagerAdapter pagerAdapter = pager.getAdapter();

        for (int i = 0, count = seasonListTabLayout.getTabCount(); i < count; i++) {
            TextView tab = (TextView) LayoutInflater.from(context).inflate(R.layout.custom_tab_item, seasonListTabLayout, false);
            tab.setText(pagerAdapter.getPageTitle(i));
            if (i == seasonListTabLayout.getSelectedTabPosition()) {
                tab.setSelected(true);
            }
            seasonListTabLayout.getTabAt(i).setCustomView(tab);
        }
    }

    @Override
    public void updateFranchise(FranchiseVO franchiseVO) {
        if (pager != null && pager.getAdapter() != null) {
            // The cast throws if the adapter is not a SeasonPagerAdapter; setDetails is the only
            // place here that sets one.
            SeasonPagerAdapter adapter = SeasonPagerAdapter.class.cast(pager.getAdapter());
            adapter.updateFranchise(franchiseVO);
        }
    }

    @Override
    public void updateEntitlement(EntitlementVO entitlementVO) {

        // Does nothing until setDetails has installed an adapter.
        if (pager != null && pager.getAdapter() != null) {
            SeasonPagerAdapter adapter = SeasonPagerAdapter.class.cast(pager.getAdapter());
            adapter.updateSeasonEntitlements(entitlementVO);
        }
    }

    @Override
    public void clearListeners() {
        pager.clearOnPageChangeListeners();
    }

    /**
     * Returns the first season whose id matches, ignoring case, or 0 when none does; with seasons
     * "A" and "B" and asset id "b" it returns 1.
     */
    private int getSeasonIndexById(ProgrammeDetailsWrapperVO programmeDetailsVO, String entitlementAssetId) {
        for (int i = 0; i < programmeDetailsVO.getIncludedAssets().size(); i++) {
            String seasonAssetId = programmeDetailsVO.getIncludedAssetsVO().get(i).getCoreData().getId();
            if (entitlementAssetId.equalsIgnoreCase(seasonAssetId)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Searches each season's included items for the id, ignoring case, and on the first match
     * selects that season and returns its index. It returns 0 when the list is null or nothing
     * matches, the same value as a match in the first season.
     */
    @Override
    public int setAssetPlayableSeasonTab(ProgrammeDetailsWrapperVO programmeDetails, String assetPlayableId) {
        if (programmeDetails.getIncludedAssets() != null) {
            for (int i = 0; i < programmeDetails.getIncludedAssets().size(); i++) {
                ProgrammeDetailsWrapperVO betaProgrammeDetailsVO = programmeDetails.getIncludedAssetsVO().get(i);
                if (betaProgrammeDetailsVO != null && betaProgrammeDetailsVO instanceof ProgrammeDetailsWrapperVO) {

                    for (int j = 0; j < betaProgrammeDetailsVO.getIncludedAssetsVO().size(); j++) {

                        ProgrammeDetailsWrapperVO detailsWrapper = betaProgrammeDetailsVO.getIncludedAssetsVO().get(j);
                        if (detailsWrapper != null && detailsWrapper.getCoreData().getId().equalsIgnoreCase(assetPlayableId)) {
                            // Stored so a later setDetails rebuild keeps this season instead of
                            // looking up the last played one.
                            lastTouchedPosition = i;
                            pager.setCurrentItem(i);
                            return i;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Scroll the active fragment to the current position.
     *
     * @param position Scroll position.
     */
    @Override
    public void scrollActiveToPosition(int position) {
        if (pager != null && pager.getAdapter() != null) {
            SeasonPagerAdapter adapter = SeasonPagerAdapter.class.cast(pager.getAdapter());
            BoxSetSeasonDetailsFragment fragment = BoxSetSeasonDetailsFragment.class.cast(adapter.getRegisteredFragmentForPosition(pager.getCurrentItem()));
            // The adapter may hold no fragment for the current page; then no scroll happens.
            if (fragment != null) {
                fragment.scrollToPosition(position);
            }
        }
    }

    /**
     * Hands each playable to the adapter in list order; an empty list changes nothing.
     */
    @Override
    public void updateWithAssetPlayables(List<AssetPlayable> assetPlayables) {
        SeasonPagerAdapter seasonPagerAdapter = SeasonPagerAdapter.class.cast(pager.getAdapter());
        for (AssetPlayable assetPlayable : assetPlayables) {
            seasonPagerAdapter.updateProgessFor(assetPlayable);
        }
    }

    @Override
    public void selectSeason(int seasonIndex) {
        // The index goes straight to the pager, which clamps it to the available pages.
        pager.setCurrentItem(seasonIndex);
    }

    @Override
    public void notifyDataSetChanged() {
        // Makes the adapter refresh its pages; does nothing before setDetails has set one.
        if (pager != null && pager.getAdapter() != null) {
            pager.getAdapter().notifyDataSetChanged();
        }
    }
}
