/*
 * Pages through the seasons of a box set, with one BoxSetSeasonDetailsFragment for each included
 * asset of the programme details. Each page is registered by its pager position when it is
 * instantiated and dropped when it is destroyed. The update, progress, refresh and notify methods
 * walk that registry to push new data into live pages. Details, entitlement, franchise and user
 * options are kept in fields so that pages created later get the newest values set by update or
 * updateFranchise.
 */
package com.welravel.skystore.core.view.adapter.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.welravel.skystore.core.model.dispatcher.listener.BoxSetSeasonDetailsDispatcherListener;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.FranchiseVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.enumeration.EntitlementType;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.view.adapter.SkyFragmentStatePagerAdapter;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.presentation.pdp.fragments.BoxSetSeasonDetailsFragment;
import com.welravel.skystore.presentation.pdp.listeners.OnBoxSetSeasonListActionListener;
import com.welravel.skystore.presentation.pdp.listeners.OnPdpDetailsActionListener;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

public class SeasonPagerAdapter extends SkyFragmentStatePagerAdapter implements
        RegisteredFragmentAdapter {

    private final OnPdpDetailsActionListener onPdpDetailsActionListener;
    private final OnBoxSetSeasonListActionListener boxsetListener;
    private final List<EntitlementType> entitlementTypes;
    private final AssetDetailModel assetDetailModel;
    private final BoxSetSeasonDetailsDispatcherListener callbackListener;
    /**
     * Keyed by pager position. It holds strong references, covering only pages between
     * instantiateItem and destroyItem.
     */
    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();
    private List<OfferModel> availableOffers;
    /**
     * Replaced by update. getItem, getCount and getPageTitle read it on every call.
     */
    private ProgrammeDetailsWrapperVO details;
    private EntitlementVO entitlement;
    private FranchiseVO franchiseData;
    private Optional<UserOptionsContent> userOptions;

    public SeasonPagerAdapter(FragmentManager fm, ProgrammeDetailsWrapperVO details, EntitlementVO entitlement, FranchiseVO franchiseData,
                              BoxSetSeasonDetailsDispatcherListener callbackListener, List<OfferModel> availableOffers,
                              OnPdpDetailsActionListener onPdpDetailsActionListener,
                              OnBoxSetSeasonListActionListener boxsetListener,
                              List<EntitlementType> entitlementTypes,
                              AssetDetailModel assetDetailModel,
                              Optional<UserOptionsContent> userOptionsContentOptional) {
        super(fm);
        this.details = details;
        this.entitlement = entitlement;
        this.franchiseData = franchiseData;
        this.callbackListener = callbackListener;
        this.availableOffers = availableOffers;
        this.onPdpDetailsActionListener = onPdpDetailsActionListener;
        this.boxsetListener = boxsetListener;
        this.entitlementTypes = entitlementTypes;
        this.assetDetailModel = assetDetailModel;
        this.userOptions = userOptionsContentOptional;
    }

    @Override
    public Fragment getItem(int position) {
        // The position indexes the details' list of included assets. A null entry there makes
        // getItem return a null fragment.
        ProgrammeDetailsWrapperVO wrapperVO = details.getIncludedAssetsVO().get(position);
        BoxSetSeasonDetailsFragment fragment = null;
        if(wrapperVO != null) {
            // A season that has its own included assets passes the whole wrapper. Otherwise only
            // the asset endpoint from its core data is passed.
            if(wrapperVO.getIncludedAssetsVO() != null && wrapperVO.getIncludedAssetsVO().size()>0) {
                fragment = (BoxSetSeasonDetailsFragment) BoxSetSeasonDetailsFragment
                        .newInstance(callbackListener, wrapperVO, entitlement, franchiseData, position,
                                availableOffers, onPdpDetailsActionListener, entitlementTypes, userOptions, assetDetailModel);

            } else {
                fragment = (BoxSetSeasonDetailsFragment) BoxSetSeasonDetailsFragment
                        .newInstance(callbackListener, wrapperVO.getCoreData().getAssetEndpoint(), entitlement, franchiseData, position,
                                availableOffers, onPdpDetailsActionListener, entitlementTypes, userOptions, assetDetailModel);
            }
        }
        // The box-set listener is set after creation instead of being passed to newInstance.
        if (fragment != null) {
            fragment.setBoxSetListener(boxsetListener);
        }
        return fragment;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Records the fragment whether the superclass just created it or restored it, and replaces
        // any earlier entry at this position.
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void notifyDataSetChanged() {
        // The pager is notified first. Then each registered season page still added to its
        // activity is told to refresh its own contents.
        super.notifyDataSetChanged();

        // The loop index walks the registry entries, not pager positions. keyAt turns it into the
        // position key.
        for (int position = 0; position < registeredFragments.size(); position++) {
            Fragment fragment = registeredFragments.get(registeredFragments.keyAt(position));
            if (fragment != null && fragment.isAdded()) {
                // The cast assumes every registered page is a BoxSetSeasonDetailsFragment. Any
                // other fragment type throws ClassCastException.
                BoxSetSeasonDetailsFragment dFragment = BoxSetSeasonDetailsFragment.class.cast(fragment);
                dFragment.notifyDataSetChanged();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void updateFranchise(FranchiseVO franchiseData) {
        // Stored first, so pages created after this call also get the new franchise.
        this.franchiseData = franchiseData;

        for (int position = 0; position < registeredFragments.size(); position++) {
            Fragment fragment = registeredFragments.get(registeredFragments.keyAt(position));
            if (fragment != null && fragment.isAdded()) {
                BoxSetSeasonDetailsFragment dFragment = BoxSetSeasonDetailsFragment.class.cast(fragment);
                dFragment.updateFranchise(franchiseData);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void updateSeasonEntitlements(EntitlementVO seasonEntitlement) {
        for (int position = 0; position < registeredFragments.size(); position++) {
            Fragment fragment = registeredFragments.get(registeredFragments.keyAt(position));
            // Every registered non-null page is updated here, whether or not it is added. The
            // entitlement field is left as it was, so pages created later still get the one from
            // the constructor or from update.
            if (fragment != null) {
                BoxSetSeasonDetailsFragment dFragment = BoxSetSeasonDetailsFragment.class.cast(fragment);
                dFragment.updateSeasonEntitlement(seasonEntitlement);
            }
        }

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
    }

    @Override
    public int getCount() {
        // Null details give an empty pager.
        return details != null?details.getIncludedAssets().size():0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The tab title is the title in the season's core data.
        return details.getIncludedAssetsVO().get(position).getCoreData().getTitle();
    }

    @Override
    public Fragment getRegisteredFragmentForPosition(int position) {
        return registeredFragments.get(position);
    }

    @SuppressWarnings("unchecked")
    public void update(ProgrammeDetailsWrapperVO details,
                       EntitlementVO entitlement, FranchiseVO franchiseData, Optional<UserOptionsContent> userOptions) {
        // Fields are updated before the loop so pages created later use the new data.
        this.details = details;
        this.entitlement = entitlement;
        this.franchiseData = franchiseData;
        this.userOptions = userOptions;

        for (int position = 0; position < registeredFragments.size(); position++) {
            // the key is the pager position of the registered fragment
            int key = registeredFragments.keyAt(position);
            Fragment fragment = registeredFragments.get(key);

            if (fragment != null && fragment.isAdded()) {
                BoxSetSeasonDetailsFragment dFragment = BoxSetSeasonDetailsFragment.class.cast(fragment);
                // Precondition: the new details must still have an entry at every registered
                // position, or get throws IndexOutOfBoundsException.
                ProgrammeDetailsWrapperVO wrapperVO = details.getIncludedAssetsVO().get(key);
                if(wrapperVO != null) {
                    // Uses the same split as getItem: the whole wrapper when the season has
                    // included assets, otherwise only its asset endpoint.
                    if(wrapperVO.getIncludedAssetsVO() != null && !wrapperVO.getIncludedAssetsVO().isEmpty()) {
                        dFragment.update(wrapperVO, entitlement, franchiseData,
                                key, userOptions);
                    } else {
                        dFragment.update(wrapperVO.getCoreData().getAssetEndpoint(), entitlement, franchiseData,
                                key, userOptions);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void updateProgessFor(AssetPlayable assetPlayable) {
        int key;
        // Box-set item numbers start at 1 while pager positions start at 0, so item 3 maps to key
        // 2.
        key = assetPlayable.getBoxSetItemNumber() - 1;
        // indexOfKey returns a negative value when that season has no registered page, so progress
        // for a season that is not loaded is dropped.
        if (registeredFragments.indexOfKey(key) > -1) {
            Fragment fragment = registeredFragments.get(key);
            if (fragment != null && fragment.isAdded()) {
                BoxSetSeasonDetailsFragment bdFragment = BoxSetSeasonDetailsFragment.class.cast(fragment);
                bdFragment.update(assetPlayable);
            }
        }
    }

    /**
     * Asks each registered page that is still added to refresh itself, without changing any
     * adapter field.
     */
    public void refresh() {
        for (int position = 0; position < registeredFragments.size(); position++) {
            Fragment fragment = registeredFragments.get(registeredFragments.keyAt(position));
            if (fragment != null && fragment.isAdded()) {
                BoxSetSeasonDetailsFragment dFragment = BoxSetSeasonDetailsFragment.class.cast(fragment);
                if (dFragment != null) {
                    dFragment.refresh();
                }
            }
        }
    }
}
