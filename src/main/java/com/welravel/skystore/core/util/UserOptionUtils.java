/*
 * Wraps one UserOptionsContent and answers questions about its entitlements: which one an action
 * prefers, and which match an offer type, availability, early-release flag or video definition. It
 * also reports whether the preferred play entitlement can be played. The preferred lookup runs
 * through the nested enum, which picks the first entitlement id the content lists for an action;
 * the instance then searches the entitlement list for that id. Filters that cast an entitlement's
 * offer to OfferModel do so only after checking that the offer is present.
 */
package com.welravel.skystore.core.util;

import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.core.phenix.model.util.AssetDataUtil;
import com.welravel.skystore.models.catalog.Availability;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.catalog.OfferType;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.entitlement.EntitlementActions;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.models.user.entitlement.UserOptionsDto;
import com.welravel.skystore.models.user.video.VideoDefinition;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;

import java.util.Arrays;
import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.Stream;
import java8.util.stream.StreamSupport;

/**
 * Utilities for helping get entitlements from usersoptions content
 */
public class UserOptionUtils {

    /**
     * Every query reads this content. The entitlement list is streamed anew on each call, so
     * instances cache no results.
     */
    private final UserOptionsContent userOptionsContent;

    private UserOptionUtils(UserOptionsContent userOptionsContent) {
        this.userOptionsContent = userOptionsContent;
    }

    public static UserOptionUtils from(UserOptionsContent userOptionsContent) {
        return new UserOptionUtils(userOptionsContent);
    }

    /**
     * Unwraps the DTO, so both factories end with the same content-based state.
     */
    public static UserOptionUtils from(UserOptionsDto userOptionsDto) {
        return new UserOptionUtils(userOptionsDto.getContent());
    }

    /**
     * Play is the action used when none is given, including by isPlayable.
     */
    public Optional<Entitlement> getPreferredEntitlement() {
        return getPreferredEntitlementFor(EntitlementActionType.Play);
    }

    public Optional<Entitlement> getPreferredEntitlementFor(EntitlementActionType entitlementActionType) {

        // Null when the action has no ids or the actions object is missing, in which case absent
        // is returned below.
        String entitlementId = entitlementActionType.getEntitlementIdForAction(userOptionsContent.getEntitlementActions());

        if (!Strings.isNullOrEmpty(entitlementId)) {
            // Picks the first entitlement whose id equals the action's first id; if none matches,
            // orElse(null) becomes absent.
            return Optional.fromNullable(StreamSupport.stream(userOptionsContent.getEntitlements())
                    .filter(entitlement -> entitlement.getId().equals(entitlementId))
                    .findFirst()
                    .orElse(null));
        }

        return Optional.absent();
    }

    public boolean hasOnlyEntitlementsOfType(OfferType offerType) {
        // Compares the match count with the list size, so an empty entitlement list gives 0 == 0
        // and returns true.
        return entitlementsForOfferType(offerType).count() == userOptionsContent.getEntitlements().size();
    }

    private Stream<Entitlement> entitlementsForOfferType(OfferType offerType) {
        // Because && binds tighter than ||, an entitlement matches if its type string equals the
        // constant's name ignoring case. Failing that, it matches if it has an offer whose
        // OfferModel type is that constant.
        return StreamSupport.stream(userOptionsContent.getEntitlements())
                .filter(entitlement -> entitlement.getType()
                        .equalsIgnoreCase(offerType.name()) || entitlement.getOffer()
                        .isPresent() && ((OfferModel) entitlement.getOffer()
                        .get())
                        .getType() == offerType);
    }

    public List<Entitlement> getEntitlementsForOfferType(OfferType offerType) {
        return entitlementsForOfferType(offerType)
                .collect(Collectors.toList());
    }

    public boolean hasEntitlementsOfType(OfferType offerType) {
        return entitlementsForOfferType(offerType)
                .findAny()
                .isPresent();
    }

    public Stream<Entitlement> entitlementsForAvailability(Availability... availabilties) {
        // Entitlements without an offer never match. Calling with no availabilities matches
        // nothing, because the list built from them is empty.
        return StreamSupport.stream(userOptionsContent.getEntitlements())
                .filter(entitlement -> entitlement.getOffer()
                        .isPresent() && Arrays.asList(availabilties)
                        .contains(((OfferModel) entitlement.getOffer()
                                .get())
                                .getAvailability()));
    }

    public List<Entitlement> getEDREntitlements() {
        // Keeps only entitlements whose offer is present and flagged as early digital release.
        return StreamSupport.stream(userOptionsContent.getEntitlements())
                .filter(
                        entitlement -> entitlement.getOffer()
                                .isPresent() && ((OfferModel) entitlement.getOffer()
                                .get()).isEarlyDigitalRelease()
                )
                .collect(Collectors.toList());
    }

    public boolean hasEntitlementOfAvailability(Availability... availabilties) {
        return entitlementsForAvailability(availabilties).findFirst()
                .isPresent();
    }

    public boolean hasDefinition(VideoDefinition videoDefinition) {
        // True as soon as any entitlement's offer lists the given definition; entitlements without
        // an offer are skipped.
        return StreamSupport.stream(userOptionsContent.getEntitlements())
                .filter(entitlement -> entitlement.getOffer()
                        .isPresent() && ((OfferModel) entitlement.getOffer()
                        .get())
                        .containsDefinition(videoDefinition))
                .findFirst()
                .isPresent();
    }

    /**
     * Whether the preferred play entitlement is playable, either in the current environment
     * or from a physically available download
     *
     * @return true if playable, otherwise false
     */
    public boolean isPlayable() {
        Optional<Entitlement> entitlement = getPreferredEntitlement();
        if (!entitlement.isPresent()) {
            return false;
        }

        // A null download for the asset id becomes absent, so the check below then depends only on
        // the environment.
        Optional drmDownload = Optional.fromNullable(AssetDataUtil.getDrmDownloadForEntitlement(entitlement.get()
                .getAssetId()));

        // Being playable in the current environment is enough on its own. Otherwise a download
        // must exist and be physically available.
        return entitlement.get()
                .isPlayableInCurrentEnvironment() || drmDownload.isPresent() && ((DrmDownload) drmDownload.get())
                .isPhysicallyAvailable();

    }

    /**
     * Each constant reads its own id list from EntitlementActions.
     */
    public enum EntitlementActionType {
        Play, SendToSTB, Download;

        private String getEntitlementIdForAction(EntitlementActions entitlementActions) {
            String result = null;

            if (entitlementActions == null) {
                // Logged as a non-fatal error rather than thrown, so callers just see no preferred
                // entitlement.
                FirebaseEventLogger.logNonFatal(new NullPointerException("UserOptionsUtils : getEntitlementIdForAction: EntitlementActions is null"));
                return result;
            }

            Optional<List<String>> ids;
            switch (this) {
                case Download:
                    ids = entitlementActions.getDownload();
                    break;
                case Play:
                    ids = entitlementActions.getPlay();
                    break;
                case SendToSTB:
                    ids = entitlementActions.getSendToSTB();
                    break;
                default:
                    ids = Optional.absent();
            }

            // Only the first listed id counts; an absent or empty list yields null.
            if (ids.isPresent() && !ids.get()
                    .isEmpty()) {
                result = ids.get()
                        .get(0);
            }

            return result;
        }
    }
}
