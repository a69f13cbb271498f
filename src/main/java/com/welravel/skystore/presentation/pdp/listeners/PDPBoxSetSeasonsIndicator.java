/*
 * Contract for a season selector on a box set page that owns the season pages and keeps them
 * updated. initialize comes first, then setDetails to fill the pages; the other methods update or
 * move the pager built there. In the season view indicator, most methods do nothing until
 * setDetails has set an adapter.
 */
package com.welravel.skystore.presentation.pdp.listeners;

import android.app.FragmentManager;
import android.view.View;

import com.welravel.skystore.core.model.dispatcher.listener.BoxSetSeasonDetailsDispatcherListener;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.FranchiseVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.enumeration.EntitlementType;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

public interface PDPBoxSetSeasonsIndicator {
    void initialize(View parentLayout, OnBoxSetSeasonListActionListener actionListener,
                    BoxSetSeasonDetailsDispatcherListener requestListener,
                    OnPdpDetailsActionListener onPdpDetailsActionListener);

    /**
     * In the season view indicator the boolean is read as a force-rebuild flag: when true, or when
     * no adapter exists, the pages are rebuilt; otherwise only the entitlement is applied.
     */
    void setDetails(FragmentManager fragmentManager, ProgrammeDetailsWrapperVO programmeDetails, EntitlementVO entitlement, final FranchiseVO franchise, boolean isUserSignedIn, List<OfferModel> offerModels, List<EntitlementType> allEntitlementTypes, Optional<UserOptionsContent> userOptionsContentModel, AssetDetailModel assetDetailModel);

    void updateFranchise(FranchiseVO franchiseVO);

    void updateEntitlement(EntitlementVO franchiseVO);

    void clearListeners();

    /**
     * Returns the index of the season holding the given asset and selects it; the season view
     * indicator returns 0 when nothing matches.
     */
    int setAssetPlayableSeasonTab(ProgrammeDetailsWrapperVO programmeDetailsVO, String assetPlayableId);

    void scrollActiveToPosition(int position);

    /**
     * Pushes playback progress for each playable into the season pages.
     */
    void updateWithAssetPlayables(List<AssetPlayable> assetPlayables);

    void selectSeason(int seasonIndex);

    void notifyDataSetChanged();
}
