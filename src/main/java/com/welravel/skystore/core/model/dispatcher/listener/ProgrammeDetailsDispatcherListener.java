/*
 * Listener for a programme details page. The main result arrives in one call carrying the asset,
 * offers, entitlements, download options and favourite state. Franchise, device status and payment
 * options are reported through their own callbacks. Errors use the inherited onDispatchError.
 */
package com.welravel.skystore.core.model.dispatcher.listener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.FranchiseVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.enumeration.EntitlementType;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.FavoriteAssetDto;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.deviceStatus.DeviceStatusDto;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.models.user.payment.PaymentOptionsContent;
import com.welravel.skystore.models.user.remotedownload.RemoteDownloadOption;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

public interface ProgrammeDetailsDispatcherListener extends RequestDispatcherListener {

    /**
     * Only userPinOptions is wrapped in Optional, which makes its absence explicit. This interface
     * does not say whether the other arguments may be null. chosenOffer and alternativeOffer are
     * two separate OfferModel values.
     */
    void onPdpDispatchFinished(
            AssetDetailModel assetDetailModel,
            Optional<UserOptionsContent> userPinOptions,
            ProgrammeDetailsWrapperVO programmeContent,
            EntitlementVO entitlementContent,
            List<EntitlementType> entitlementTypes,
            OfferModel chosenOffer,
            OfferModel alternativeOffer,
            List<RemoteDownloadOption> remoteDownloadOptions,
            FavoriteAssetDto favoriteAssetResult
    );

    /**
     * Reported through its own method rather than as part of onPdpDispatchFinished.
     */
    void onFranchiseRequestFinished(FranchiseVO result);

    void onDeviceStatusRequestFinished(DeviceStatusDto result);

    void onPaymentOptionsDispatchSuccess(PaymentOptionsContent paymentOptionsContent);

    /**
     * Ignores all five callbacks; use it as a placeholder so callers need no null checks.
     */
    static ProgrammeDetailsDispatcherListener NO_OP = new ProgrammeDetailsDispatcherListener() {
        @Override
        public void onPdpDispatchFinished(AssetDetailModel assetDetailModel, Optional<UserOptionsContent> userPinOptions, ProgrammeDetailsWrapperVO programmeContent, EntitlementVO entitlementContent, List<EntitlementType> entitlementTypes, OfferModel chosenOffer, OfferModel alternativeOffer, List<RemoteDownloadOption> remoteDownloadOpt, FavoriteAssetDto favoriteAssetResult) {

        }

        @Override
        public void onFranchiseRequestFinished(FranchiseVO result) {

        }

        @Override
        public void onDeviceStatusRequestFinished(DeviceStatusDto result) {

        }

        @Override
        public void onPaymentOptionsDispatchSuccess(PaymentOptionsContent paymentOptionsContent) {

        }

        @Override
        public void onDispatchError(VolleyError error, Request<?> request) {

        }
    };
}
