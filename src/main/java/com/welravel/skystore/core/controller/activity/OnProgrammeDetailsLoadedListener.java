/*
 * Declares the callback through which a programme-details screen receives loaded data. setState
 * delivers the full loaded state in one call, including offers, entitlement, the playable asset,
 * remote download options and optional user options. showDetailsFragment delivers the data a
 * details fragment is built from, including the user session, entitlement types and favourite
 * record.
 */
package com.welravel.skystore.core.controller.activity;

import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.enumeration.EntitlementType;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.FavoriteAssetDto;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.authentication.UserSessionDto;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.models.user.remotedownload.RemoteDownloadOption;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

public interface OnProgrammeDetailsLoadedListener{
    /**
     * userOptions is an Optional in both methods, so an absent value is expressed without null and
     * implementers test for presence.
     */
    public void setState(AssetDetailModel assetDetail,
                         ProgrammeDetailsWrapperVO programmeDetails,
                         EntitlementVO entitlement,
                         OfferModel offer,
                         OfferModel metadataOffer,
                         List<OfferModel> extraSicopOfferModels,
                         boolean cacheBefore,
                         AssetPlayable assetPlayable,
                         List<RemoteDownloadOption> remoteDownloadOptions,
                         Optional<UserOptionsContent> userOptions);

    /**
     * Shares the asset detail, programme details and entitlement with setState, and adds the
     * session, the entitlement type list and the favourite record.
     */
    void showDetailsFragment(AssetDetailModel assetDetail,
                             Optional<UserOptionsContent> userOptions,
                             ProgrammeDetailsWrapperVO progDetails,
                             EntitlementVO entitlementVO,
                             List<EntitlementType> typeList,
                             UserSessionDto userSession,
                             FavoriteAssetDto favoriteAsset);
};
