/*
 * Chooses which warning a programme page shows. getWarning gathers six boolean facts from the
 * entitlement state, the download, the programme, the session and the user options. It then
 * applies a fixed order: any one of five facts that leave the asset usable gives NONE, an
 * out-of-locale session gives OUT_OF_LOCALE, and everything else falls back to OUT_OF_MARKET. The
 * private helpers treat an absent options Optional as false, except hasAvailableOffers, which
 * falls back to the programme's own offers.
 */
package com.welravel.skystore.core.controller;

import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;
import com.welravel.skystore.core.util.UserOptionUtils;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.Availability;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.authentication.UserSessionDto;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.util.Log;

import java.util.List;

/**
 * This controller decides which asset warning should be displayed.
 */
public class AssetWarningController {

    public enum AssetWarning {
        NONE,
        OUT_OF_LOCALE,
        OUT_OF_MARKET,
    }

    private static String TAG = AssetWarningController.class.getSimpleName();

    /**
     * Determine which asset warning should be shown
     *
     * @param programme programme associated with page
     * @param entitlementState entitlement state of the programme
     * @param drmDownload download of the programme, may be null
     * @param userSession user session, used to detect an out of locale user
     * @param userOptionsContent options content with playbackRight
     * @return the warning to show
     */
    public AssetWarning getWarning(final ProgrammeDetailsWrapperVO programme,
                                   final EntitlementStateVO entitlementState,
                                   final DrmDownload drmDownload,
                                   final UserSessionDto userSession,
                                   final Optional<UserOptionsContent> userOptionsContent) {

        // Counts only when the entitlement is a download, the download object exists and its state
        // has reached DOWNLOADED; any other download state does not suppress a warning.
        final boolean isDownloaded = entitlementState.isDownload()
                && drmDownload != null
                && drmDownload.getDownloadState() == DownloadState.DOWNLOADED;

        final boolean isFranchise = programme.getCoreData().getAssetTypeVal() == AssetType.Franchise;

        final boolean hasAvailableOffers = hasAvailableOffers(userOptionsContent, programme);

        // userSession is null for unauthenticated users
        final boolean isOutOfLocale = userSession != null
                && userSession.getContent().getOutOfLocale();

        final boolean isBoughtPreOrder = isABoughtPreOrder(userOptionsContent);


        final boolean isPlayable = isPlayable(userOptionsContent);


        final AssetWarning result;
        // Locale is weighed only after these five facts, so an out-of-locale user with a playable
        // entitlement still gets NONE.
        if (isDownloaded ||
                isBoughtPreOrder ||
                isPlayable ||
                hasAvailableOffers ||
                isFranchise) {

            result = AssetWarning.NONE;
        } else if (isOutOfLocale) {
            // Reached only for an authenticated session whose content is flagged out of locale,
            // with no reason to show NONE.
            result = AssetWarning.OUT_OF_LOCALE;

        } else {
            // Unauthenticated users end here whenever nothing above applies, because isOutOfLocale
            // is false when userSession is null.
            result = AssetWarning.OUT_OF_MARKET;
        }

        Log.i(TAG, String.format(
                "[isDownloaded:%s] [isFranchise:%s] [hasAvailableOffers:%s] [isOutOfLocale:%s] [isBoughtPreOrder:%s] [isPlayable:%s] = result:%s",
                isDownloaded,
                isFranchise,
                hasAvailableOffers,
                isOutOfLocale,
                isBoughtPreOrder,
                isPlayable,
                result));

        return result;
    }

    /**
     * True when any entitlement carries an offer whose availability is PreOrder or ComingSoon; the
     * first match returns at once, and entitlements without an offer are skipped.
     */
    private boolean isABoughtPreOrder(final Optional<UserOptionsContent> userOptionsContent) {
        if (userOptionsContent.isPresent() && !userOptionsContent.get().getEntitlements().isEmpty()) {
            for (final Entitlement entitlement : userOptionsContent.get().getEntitlements()) {
                if (entitlement.getOffer().isPresent()
                        && (entitlement.getOffer().get().getAvailability() == Availability.PreOrder
                        || entitlement.getOffer().get().getAvailability() == Availability.ComingSoon)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Delegates to the helper built from the options; with no options the asset counts as not
     * playable.
     */
    private boolean isPlayable(final Optional<UserOptionsContent> userOptionsContent) {
        if (userOptionsContent.isPresent()) {
            return UserOptionUtils.from(userOptionsContent.get()).isPlayable();
        }
        return false;
    }

    private boolean hasAvailableOffers(final Optional<UserOptionsContent> userOptionsContent,
                                       final ProgrammeDetailsWrapperVO model) {

        // Present options take priority: if they hold an empty offer list, the programme's offers
        // are never read, so the result is false even when the programme lists offers.
        final List<OfferModel> offers = userOptionsContent.isPresent()
                ? userOptionsContent.get().getOffers()
                : model.getOffers();
        return offers.size() > 0;
    }

}
