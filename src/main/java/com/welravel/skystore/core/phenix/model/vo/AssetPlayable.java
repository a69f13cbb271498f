/*
 * Holds everything needed to start playing one video asset and carries it across Android
 * components as a Parcelable. Static factories build an instance either from a DrmDownload record
 * or from an entitlement plus an AssetDetailModel, choosing a single-movie, boxset-episode or
 * boxset-item path. The second constructor chains the next episode onto the current one, copying
 * the shared context and linking back through previousAssetPlayable, so a run of instances forms a
 * newest-to-oldest list. writeToParcel and the Parcel constructor must read and write the fields
 * in exactly the same order, including the recursively nested previous instance.
 */
package com.welravel.skystore.core.phenix.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.EntitlementContentVO;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.enumeration.EntitlementType;
import com.welravel.skystore.core.model.vo.client.enumeration.PurchaseStatus;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.catalog.GenreModel;
import com.welravel.skystore.models.catalog.RatingModel;
import com.welravel.skystore.models.user.video.PlayNext;
import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.support.arrow.collections.Lists;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.util.NullUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Most fields are fixed at construction; videoSourceUrl, startingBitrate, videoDetail, the
 * 3G-dialog flag and the selected track IDs are filled in later through setters, and progress is
 * updated in place.
 */
public class AssetPlayable implements Parcelable {

    /**
     * The asset to play: in the boxset paths this is the chosen content item, while boxsetAssetId
     * holds the entitlement's own asset id; in the single-movie path it is the entitlement's asset
     * id.
     */
    private final String assetId;
    /**
     * Only the download factory supplies a value; the entitlement factories and the next-episode
     * constructor pass null.
     */
    private final String seasonId;
    private final String boxsetAssetId;
    private final String entitlementId;
    private final String pdpDetailsEndpoint;
    private final String videoOptionsUrl;
    private final String title;
    /**
     * Every factory here and the next-episode constructor pass false, so only a direct call of the
     * public constructor can set it.
     */
    private final boolean forStartingDownload;

    /**
     * Supplied by the caller of the factories and inherited unchanged by each chained next-episode
     * instance.
     */
    private final String playOrigin;

    private final PurchaseStatus purchaseStatus;
    /**
     * Filled from the season number in the entitlement and next-episode paths, and from the boxset
     * item index in the download factory.
     */
    private final int boxSetItemNumber;
    /**
     * Filled from the item number; in the download factory it falls back to the boxset item index
     * when the season index is negative.
     */
    private final int episodeItemNumber;
    private final CatalogSectionType catalogSectionType;
    /**
     * Not final, but the only writes are in the constructors, where a null type is parcelled as
     * -1.
     */
    private AssetType assetType;

    private final String slug;
    /**
     * The public constructor always sets this to null; the next-episode constructor copies it from
     * the previous instance.
     */
    private final String boxsetSlug;
    /**
     * setProgress mutates this object rather than replacing it; the next-episode constructor gives
     * each chained instance its own fresh AssetProgress.
     */
    private final AssetProgress progress;
    /**
     * Counts next-episode hops: 0 from the public constructor, previous value plus one for each
     * chained instance, so A(0) then B(1) then C(2).
     */
    private final int bingeWatchCounter;

    /**
     * Not set by any constructor except the Parcel one; it stays null until setVideoSourceUrl is
     * called.
     */
    private String videoSourceUrl;
    private String boxsetTitle;

    /**
     * May be null (the download factory passes null), but writeToParcel writes null as an empty
     * list, so after a parcel round trip it is an empty list.
     */
    private List<GenreModel> genresLegacy;
    /**
     * Defaults to 0 from the public constructor; the next-episode constructor copies the previous
     * instance's value.
     */
    private int startingBitrate;

    /**
     * Starts false; the next-episode constructor resets it to false instead of copying it, so each
     * chained episode starts with the flag cleared.
     */
    private boolean userShown3gDialog;
    /**
     * Null for instances made by the public constructor; set only by the next-episode constructor,
     * forming the chain walked by collectPreviousAssetPlayables.
     */
    private AssetPlayable previousAssetPlayable;

    public String getAssetId() {
        return assetId;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public String getBoxsetAssetId() {
        return boxsetAssetId;
    }

    public String getEntitlementId() {
        return entitlementId;
    }

    public String getPdpDetailsEndpoint() {
        return pdpDetailsEndpoint;
    }

    public String getVideoOptionsUrl() {
        return videoOptionsUrl;
    }

    public String getTitle() {
        return title;
    }

    public boolean getForStartingDownload() {
        return forStartingDownload;
    }

    public boolean getUserShown3gDialog() {
        return userShown3gDialog;
    }

    public void setUserShown3gDialog(boolean userShown3gDialog) {
        this.userShown3gDialog = userShown3gDialog;
    }

    public String getPlayOrigin() {
        return playOrigin;
    }

    public PurchaseStatus getPurchaseStatus() {
        return purchaseStatus;
    }

    public int getBoxSetItemNumber() {
        return boxSetItemNumber;
    }

    public int getEpisodeItemNumber() {
        return episodeItemNumber;
    }

    public CatalogSectionType getCatalogSectionType() {
        return catalogSectionType;
    }

    public AssetType getAssetType() {
        return assetType;
    }

    public String getSlug() {
        return slug;
    }

    public String getBoxsetSlug() {
        return boxsetSlug;
    }

    public AssetProgress getProgress() {
        return progress;
    }

    /**
     * Delegates to the held AssetProgress; because progress is final the object is updated in
     * place, and a null progress here would throw.
     */
    public void setProgress(int pastMilliSecs, int progressPercent) {
        progress.setProgressSeconds(pastMilliSecs, progressPercent);
    }

    public int getBingeWatchCounter() {
        return bingeWatchCounter;
    }

    public String getVideoSourceUrl() {
        return videoSourceUrl;
    }

    public void setVideoSourceUrl(String videoSourceUrl) {
        this.videoSourceUrl = videoSourceUrl;
    }

    public String getBoxsetTitle() {
        return boxsetTitle;
    }

    public List<GenreModel> getGenresLegacy() {
        return genresLegacy;
    }

    public int getStartingBitrate() {
        return startingBitrate;
    }

    public void setStartingBitrate(int startingBitrate) {
        this.startingBitrate = startingBitrate;
    }

    public VideoDetailModel getVideoDetail() {
        return videoDetail;
    }

    public void setVideoDetail(VideoDetailModel videoDetail) {
        this.videoDetail = videoDetail;
    }

    /**
     * Set only through setVideoDetail or the Parcel constructor; it is parcelled as a nested
     * Parcelable and may be null.
     */
    private VideoDetailModel videoDetail;

    public List<RatingModel> getRatings() {
        return ratings;
    }

    /**
     * The download factory wraps the single film rating in a one-element list; the boxset-item
     * builder may pass null when no content item was found.
     */
    private final List<RatingModel> ratings;


    /**
     * Null means no track has been chosen; the next-episode constructor copies both IDs so chained
     * episodes keep the earlier choice.
     */
    public Integer getSelectedAudioTrackID() {
        return selectedAudioTrackID;
    }

    public void setSelectedAudioTrackID(Integer selectedAudioTrackID) {
        this.selectedAudioTrackID = selectedAudioTrackID;
    }

    public Integer getSelectedSubtitleTrackID() {
        return selectedSubtitleTrackID;
    }

    public void setSelectedSubtitleTrackID(Integer selectedSubtitleTrackID) {
        this.selectedSubtitleTrackID = selectedSubtitleTrackID;
    }


    /**
     * Boxed Integer so that null (no selection) stays distinct from any track number, including 0.
     */
    private Integer selectedAudioTrackID;
    private Integer selectedSubtitleTrackID;

    /**
     * Leaves per-playback state at defaults: boxsetSlug null, bingeWatchCounter 0, no previous
     * link, no track selection, and videoSourceUrl, startingBitrate and videoDetail unset.
     */
    public AssetPlayable(AssetProgress progress,
                         String assetId,
                         String seasonId,
                         String boxsetAssetId,
                         String entitlementId,
                         String pdpDetailsEndpoint,
                         String videoOptionsUrl,
                         String playOrigin,
                         PurchaseStatus purchaseStatus,
                         CatalogSectionType catalogSectionType,
                         AssetType assetType,
                         String title,
                         String slug,
                         int boxSetItemNumber,
                         int episodeItemNumber,
                         boolean forStartingDownload,
                         String boxsetTitle,
                         List<GenreModel> genresLegacy, List<RatingModel> ratings) {
        this.progress = progress;
        this.assetId = assetId;
        this.seasonId = seasonId;
        this.boxsetAssetId = boxsetAssetId;
        this.entitlementId = entitlementId;
        this.pdpDetailsEndpoint = pdpDetailsEndpoint;
        this.videoOptionsUrl = videoOptionsUrl;
        this.title = title;
        this.playOrigin = playOrigin;
        this.purchaseStatus = purchaseStatus;
        this.boxSetItemNumber = boxSetItemNumber;
        this.episodeItemNumber = episodeItemNumber;
        this.catalogSectionType = catalogSectionType;
        this.assetType = assetType;
        this.slug = slug;
        this.boxsetSlug = null;
        this.forStartingDownload = forStartingDownload;
        this.bingeWatchCounter = 0;
        this.boxsetTitle = boxsetTitle;
        this.genresLegacy = genresLegacy;
        this.ratings = ratings;
        this.selectedAudioTrackID = null;
        this.selectedSubtitleTrackID = null;

    }

    /**
     * Precondition: nextPlayable must carry an asset and a video with an options link, since they
     * are dereferenced without checks. Identity, title, slug, numbers and the options URL come
     * from the next asset; entitlement, PDP endpoint, origin, purchase status, catalog
     * classification, genres, ratings, bitrate and track choices come from previousAssetPlayable.
     */
    public AssetPlayable(PlayNext nextPlayable, AssetPlayable previousAssetPlayable) {
        this.assetId = nextPlayable.getAsset().getId();
        this.seasonId = null;
        // Taken from the previous instance rather than from nextPlayable, so every instance in a
        // chain shares the same boxset asset, entitlement and PDP endpoint.
        this.boxsetAssetId = previousAssetPlayable.getBoxsetAssetId();
        this.entitlementId = previousAssetPlayable.getEntitlementId();
        this.pdpDetailsEndpoint = previousAssetPlayable.getPdpDetailsEndpoint();
        this.videoOptionsUrl = nextPlayable.getVideo().getVideoOptionsLink().getHRef();
        this.title = nextPlayable.getAsset().getTitle();
        this.forStartingDownload = false;
        this.userShown3gDialog = false;
        this.playOrigin = previousAssetPlayable.getPlayOrigin();
        this.purchaseStatus = previousAssetPlayable.getPurchaseStatus();
        // Season number goes to boxSetItemNumber and item number to episodeItemNumber, the same
        // mapping as the entitlement factories use.
        this.boxSetItemNumber = nextPlayable.getAsset().getSeasonNumber();
        this.episodeItemNumber = nextPlayable.getAsset().getNumber();
        this.catalogSectionType = previousAssetPlayable.getCatalogSectionType();
        // The asset type is inherited rather than read from the next asset.
        this.assetType = previousAssetPlayable.getAssetType();
        this.slug = nextPlayable.getAsset().getSlug();
        this.boxsetSlug = previousAssetPlayable.getBoxsetSlug();
        // A new progress object, not a shared one, so setProgress on this instance leaves the
        // previous instance's progress untouched.
        this.progress = new AssetProgress(0, 0.0F);
        // Example: chained from an instance with counter 2, this one gets 3.
        this.bingeWatchCounter = previousAssetPlayable.getBingeWatchCounter() + 1;
        this.boxsetTitle = previousAssetPlayable.getBoxsetTitle();
        this.genresLegacy = previousAssetPlayable.getGenresLegacy();
        this.startingBitrate = previousAssetPlayable.getStartingBitrate();
        this.ratings = previousAssetPlayable.getRatings();
        // Keeps the whole history alive: each hop adds one level, and writeToParcel serialises the
        // full chain.
        this.previousAssetPlayable = previousAssetPlayable;
        this.selectedAudioTrackID = previousAssetPlayable.getSelectedAudioTrackID();
        this.selectedSubtitleTrackID = previousAssetPlayable.getSelectedSubtitleTrackID();
    }

    public AssetPlayable getPreviousAssetPlayable() {
        return previousAssetPlayable;
    }

    /**
     * Follows previousAssetPlayable links starting with this instance, so the list is never empty
     * and is ordered newest first; for C chained from B chained from A it returns [C, B, A].
     */
    public List<AssetPlayable> collectPreviousAssetPlayables() {
        List<AssetPlayable> assetPlayableList = new ArrayList<>();
        AssetPlayable assetPlayable = this;
        while (assetPlayable != null) {
            assetPlayableList.add(assetPlayable);
            assetPlayable = assetPlayable.getPreviousAssetPlayable();
        }
        return assetPlayableList;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    /**
     * The write order here is the read order in AssetPlayable(Parcel); a field added to one must
     * be added at the same position in the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.assetId);
        dest.writeString(this.seasonId);
        dest.writeString(this.boxsetAssetId);
        dest.writeString(this.entitlementId);
        dest.writeString(this.pdpDetailsEndpoint);
        dest.writeString(this.videoOptionsUrl);
        dest.writeString(this.title);
        // Booleans are written as a byte of 1 or 0 and read back as true for any non-zero value.
        dest.writeByte(this.forStartingDownload ? (byte) 1 : (byte) 0);
        dest.writeByte(this.userShown3gDialog ? (byte) 1 : (byte) 0);
        dest.writeString(this.playOrigin);
        // Enums are written as their ordinal with -1 for null; the reader indexes values(), so
        // reordering enum constants changes what earlier parcels decode to.
        dest.writeInt(this.purchaseStatus == null ? -1 : this.purchaseStatus.ordinal());
        dest.writeInt(this.boxSetItemNumber);
        dest.writeInt(this.episodeItemNumber);
        dest.writeInt(this.catalogSectionType == null ? -1 : this.catalogSectionType.ordinal());
        dest.writeInt(this.assetType != null ? this.assetType.ordinal() : -1);
        dest.writeString(this.slug);
        dest.writeString(this.boxsetSlug);
        dest.writeParcelable(this.progress, flags);
        dest.writeInt(this.bingeWatchCounter);
        dest.writeString(this.videoSourceUrl);
        dest.writeString(this.boxsetTitle);
        // A null genre list is written as an empty list, which the reader cannot tell apart from a
        // real empty list.
        dest.writeTypedList(genresLegacy == null ? Collections.emptyList() : genresLegacy);
        dest.writeInt(this.startingBitrate);
        dest.writeParcelable(this.videoDetail, flags);
        // ratings is written as is, so a null list is written as null and read back as null.
        dest.writeTypedList(this.ratings);
        // The previous instance is written recursively through its own writeToParcel, so a chain
        // of n hops nests n levels deep.
        dest.writeParcelable(this.previousAssetPlayable, flags);
        // writeValue records the type along with the value, letting null track IDs survive the
        // round trip as null.
        dest.writeValue(this.selectedAudioTrackID);
        dest.writeValue(this.selectedSubtitleTrackID);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any mismatch shifts every later
     * read.
     */
    protected AssetPlayable(Parcel in) {
        this.assetId = in.readString();
        this.seasonId = in.readString();
        this.boxsetAssetId = in.readString();
        this.entitlementId = in.readString();
        this.pdpDetailsEndpoint = in.readString();
        this.videoOptionsUrl = in.readString();
        this.title = in.readString();
        this.forStartingDownload = in.readByte() != 0;
        this.userShown3gDialog = in.readByte() != 0;
        this.playOrigin = in.readString();
        int tmpPurchaseStatus = in.readInt();
        // -1 restores null, otherwise the ordinal indexes values(); an ordinal outside the current
        // enum's range would throw.
        this.purchaseStatus = tmpPurchaseStatus == -1 ? null : PurchaseStatus.values()[tmpPurchaseStatus];
        this.boxSetItemNumber = in.readInt();
        this.episodeItemNumber = in.readInt();
        int tmpCatalogSectionType = in.readInt();
        this.catalogSectionType = tmpCatalogSectionType == -1 ? null : CatalogSectionType.values()[tmpCatalogSectionType];
        int tmpAssetType = in.readInt();
        this.assetType = tmpAssetType == -1 ? null : AssetType.values()[tmpAssetType];
        this.slug = in.readString();
        this.boxsetSlug = in.readString();
        this.progress = in.readParcelable(AssetProgress.class.getClassLoader());
        this.bingeWatchCounter = in.readInt();
        this.videoSourceUrl = in.readString();
        this.boxsetTitle = in.readString();
        // Always a non-null list after reading, because readTypedList fills a freshly created
        // ArrayList.
        this.genresLegacy = new ArrayList<>();
        in.readTypedList(this.genresLegacy, GenreModel.CREATOR);
        this.startingBitrate = in.readInt();
        this.videoDetail = in.readParcelable(VideoDetailModel.class.getClassLoader());
        // createTypedArrayList returns null when a null list was written, so ratings can still be
        // null after reading.
        this.ratings = in.createTypedArrayList(RatingModel.CREATOR);
        // Recursively rebuilds the previous instance through the same constructor, restoring the
        // whole chain.
        this.previousAssetPlayable = in.readParcelable(AssetPlayable.class.getClassLoader());
        this.selectedAudioTrackID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.selectedSubtitleTrackID = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract; createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<AssetPlayable> CREATOR = new Parcelable.Creator<AssetPlayable>() {
        @Override
        public AssetPlayable createFromParcel(Parcel source) {
            return new AssetPlayable(source);
        }

        @Override
        public AssetPlayable[] newArray(int size) {
            return new AssetPlayable[size];
        }
    };

    @Override
    public String toString() {
        // Bracketed name:value pairs for each field; previousAssetPlayable is left out, so the
        // output does not recurse through the chain.
        return
                String.format("[assetId:%s]", assetId) +
                String.format("[seasonId:%s]", seasonId) +
                String.format("[boxsetAssetId:%s]", boxsetAssetId) +
                String.format("[entitlementId:%s]", entitlementId) +
                String.format("[pdpDetailsEndpoint:%s]", pdpDetailsEndpoint) +
                String.format("[videoOptionsUrl:%s]", videoOptionsUrl) +
                String.format("[title:%s]", title) +
                String.format("[forStartingDownload:%s]", forStartingDownload) +
                String.format("[userShown3gDialog:%s]",userShown3gDialog) +
                String.format("[playOrigin:%s]",playOrigin)+
                String.format("[purchaseStatus:%s]",purchaseStatus)+
                String.format("[boxSetItemNumber:%s]",boxSetItemNumber)+
                String.format("[episodeItemNumber:%s]",episodeItemNumber)+
                String.format("[catalogSectionType:%s]",catalogSectionType)+
                String.format("[assetType:%s]",assetType)+
                String.format("[slug:%s]",slug)+
                String.format("[boxsetSlug:%s]",boxsetSlug)+
                String.format("[progress:%s]",progress)+
                String.format("[bingeWatchCounter:%s]",bingeWatchCounter)+
                String.format("[videoSourceUrl:%s]",videoSourceUrl)+
                String.format("[boxsetTitle:%s]",boxsetTitle)+
                String.format("[genresLegacy:%s]",genresLegacy)+
                String.format("[startingBitrate:%s]",startingBitrate)+
                String.format("[videoDetail:%s]",videoDetail)+
                String.format("[ratings:%s]",ratings)+
                String.format("[selectedAudioTrackID:%s]",selectedAudioTrackID)+
                String.format("[selectedSubtitleTrackID:%s]",selectedSubtitleTrackID);
    }

    /**
     * Maps a DrmDownload record onto the public constructor: the entitlement id is null when the
     * download has no entitlement, genres are null and ratings become a one-element list holding
     * the film rating.
     */
    public static AssetPlayable getAssetPlayable(final DrmDownload drmDownload,
                                                 final AssetProgress assetProgress,
                                                 PurchaseStatus purchaseStatus,
                                                 String playOrigin) {
        // For the episode number, a season index of 0 or more is used as is, otherwise the boxset
        // item index; e.g. seasonIndex -1 and boxsetItemIndex 4 give episodeItemNumber 4, matching
        // boxSetItemNumber.
        AssetPlayable assetplayable = new AssetPlayable(assetProgress,
                drmDownload.getId(),
                drmDownload.getSeasonId(),
                drmDownload.getBoxSetAssetId(),
                drmDownload.getEntitlement() != null ? drmDownload.getEntitlement().getId() : null,
                drmDownload.getPdpEndpoint(),
                drmDownload.getVideoOptionsEndpoint(),
                playOrigin,
                purchaseStatus,
                drmDownload.getCatalogSectionType(),
                drmDownload.getAssetType(),
                drmDownload.getTitle(),
                drmDownload.getSlug(),
                drmDownload.getBoxsetItemIndex(),
                drmDownload.getSeasonIndex() >= 0 ? drmDownload.getSeasonIndex() : drmDownload.getBoxsetItemIndex(),
                false,
                drmDownload.getBoxsetTitle(), null, Lists.newArrayList(drmDownload.getFilmRating()));
        return assetplayable;
    }

    /**
     * Derives the purchase status, then routes to one of three builders by asset type and catalog
     * section; itemId only matters in the two boxset paths.
     */
    public static AssetPlayable getAssetPlayable(EntitlementVO entitlement, AssetDetailModel assetDetailModel, String pdpDetailsEndpoint, List<EntitlementType> purchaseTypes, String playOrigin, String itemId) {

        // Purchased only when the list is non-null and contains Purchase; a null list, or any list
        // without Purchase, gives Rented.
        PurchaseStatus purchaseStatus = (purchaseTypes != null && purchaseTypes.contains(EntitlementType.Purchase)
                ? PurchaseStatus.Purchased : PurchaseStatus.Rented);

        // An absent asset type is treated as Programme, which takes the single-movie path; any
        // other type goes to a boxset path.
        if (!assetDetailModel.getAssetType().or(AssetType.Programme).equals(AssetType.Programme)) {
            // The catalog section must be present here because get() is called unguarded;
            // Entertainment uses the two-level season-then-episode lookup, other sections the flat
            // item lookup.
            if (assetDetailModel.getCatalogSection().get() == CatalogSectionType.Entertainment) { //boxset
                return getAssetPlayableBoxsetEpisode(entitlement, assetDetailModel, pdpDetailsEndpoint, itemId, playOrigin, purchaseStatus);
            } else {
                return getAssetPlayableBoxsetMovie(entitlement, assetDetailModel, pdpDetailsEndpoint, itemId, playOrigin, purchaseStatus);
            }
        } else { //single movie
            // The single-movie path ignores itemId.
            return getAssetPlayableSingleMovie(entitlement, assetDetailModel, pdpDetailsEndpoint, playOrigin, purchaseStatus);
        }

    }

    /**
     * Seasonless builder: seasonId and boxsetAssetId are always null. The asset title also fills
     * the boxset title. An absent catalog section stays null and an absent asset type counts as
     * Programme.
     */
    private static AssetPlayable getAssetPlayableSingleMovie(EntitlementVO entitlement,
                                                             AssetProgress assetProgress,
                                                             String pdpDetailsEndpoint,
                                                             String playOrigin,
                                                             PurchaseStatus purchaseStatus,
                                                             AssetDetailModel assetDetailModel) {
        // Asset id, entitlement id and video options URL come from the entitlement and become null
        // without one; numbers, genres and ratings come from the asset detail model.
        return new AssetPlayable(assetProgress,
                entitlement != null ? entitlement.getAssetId() : null,
                null,
                null,
                entitlement != null ? entitlement.getId() : null,
                pdpDetailsEndpoint,
                entitlement != null ? entitlement.getVideoOptionsEndpoint() : null,
                playOrigin,
                purchaseStatus,
                assetDetailModel.getCatalogSection().orNull(),
                assetDetailModel.getAssetType().or(AssetType.Programme),
                assetDetailModel.getTitle(),
                assetDetailModel.getSlug(),
                assetDetailModel.getSeasonNumber(),
                assetDetailModel.getNumber(),
                false,
                assetDetailModel.getTitle(),
                assetDetailModel.getGenres(), assetDetailModel.getRatings());

    }

    /**
     * Content-level fields (asset id, options URL, classification, title, slug, numbers, ratings)
     * come from the chosen content item, and become null or 0 when it is null; boxset asset id,
     * entitlement id and boxset title come from the entitlement; genres always come from the asset
     * detail model.
     */
    private static AssetPlayable getAssetPlayableBoxsetItem(EntitlementVO entitlement,
                                                            EntitlementContentVO entitlementContentVO,
                                                            AssetProgress assetProgress,
                                                            String pdpDetailsEndpoint,
                                                            String playOrigin,
                                                            PurchaseStatus purchaseStatus,
                                                            AssetDetailModel assetDetailModel) {

        return new AssetPlayable(assetProgress,
                entitlementContentVO != null ? entitlementContentVO.getAssetId() : null,
                null,
                entitlement != null ? entitlement.getAssetId() : null,
                entitlement != null ? entitlement.getId() : null,
                pdpDetailsEndpoint,
                entitlementContentVO != null ? entitlementContentVO.getVideoOptionsUrl() : null,
                playOrigin,
                purchaseStatus,
                entitlementContentVO != null ? entitlementContentVO.getCatalogSection() : null,
                entitlementContentVO != null ? entitlementContentVO.getAssetType() : null,
                entitlementContentVO != null ? entitlementContentVO.getTitle() : null,
                entitlementContentVO != null ? entitlementContentVO.getSlug() : null,
                entitlementContentVO != null ? entitlementContentVO.getSeasonNumber() : 0,
                entitlementContentVO != null ? entitlementContentVO.getNumber() : 0,
                false,
                entitlement != null && entitlement.getContentVO() != null ? entitlement.getContentVO().getTitle() : null,
                assetDetailModel.getGenres(), entitlementContentVO != null ? entitlementContentVO.getRatings() : null);
    }

    /**
     * Resolves progress and the PDP endpoint first, then delegates to the builder overload that
     * takes an AssetProgress.
     */
    private static AssetPlayable getAssetPlayableSingleMovie(EntitlementVO entitlement, AssetDetailModel assetDetailModel,
                                                             String pdpDetailsEndpoint, String playOrigin, PurchaseStatus purchaseStatus) {
        // Uses the entitlement's stored progress when there is an entitlement, otherwise
        // AssetProgress.ZERO.
        AssetProgress assetProgress = entitlement != null ? AssetProgress.getProgress(entitlement.getAssetId(),
                entitlement.getProgressInSeconds(),
                entitlement.getProgressPercent()) : AssetProgress.ZERO;

        // PDP endpoint precedence: the asset detail's self link, then a Self link among the
        // entitlement content's asset links, otherwise the caller's value is kept.
        if (assetDetailModel.getSelfLink().isPresent()) {
            pdpDetailsEndpoint = assetDetailModel.getSelfLink().get().getHRef();
        } else if (entitlement != null && entitlement.getContentVO() != null) {
            Optional<HypermediaLink> assetSelfLink = HypermediaLink.findWithRelType(entitlement.getContentVO().getAssetLinks(), RelType.Self);
            if (assetSelfLink.isPresent()) pdpDetailsEndpoint = assetSelfLink.get().getHRef();
        }
        return getAssetPlayableSingleMovie(entitlement, assetProgress, pdpDetailsEndpoint, playOrigin, purchaseStatus, assetDetailModel);
    }


    /**
     * Picks the item to play, finds it through its parent entry, then derives progress and PDP
     * endpoint from that item before building.
     */
    private static AssetPlayable getAssetPlayableBoxsetEpisode(EntitlementVO entitlement, AssetDetailModel assetDetailModel,
                                                               String pdpDetailsEndpoint, String itemId, String playOrigin, PurchaseStatus purchaseStatus) {

        // A null or empty itemId falls back to the entitlement's last played id; with no
        // entitlement, itemId passes through even when empty.
        String playItemId = (Strings.isNullOrEmpty(itemId) && entitlement != null) ? entitlement.getLastPlayedId() : itemId;

        // Two-level lookup by playItemId: first the parent entry among the entitlement's contents,
        // then the item among that parent's contents; the code below treats a null result as no
        // item found.
        EntitlementContentVO entitlementContentVOSeason = NullUtils.performUnsafeAssignment(() -> EntitlementContentVO.getParentVOById(entitlement.getContentVO().getContentsVO(), playItemId));
        EntitlementContentVO entitlementContentVO = NullUtils.performUnsafeAssignment(() -> EntitlementContentVO.getVOById(entitlementContentVOSeason.getContentsVO(), playItemId));

        // Progress comes from the item's video position and percent only when both the item and
        // its video are present, otherwise ZERO.
        AssetProgress assetProgress = entitlementContentVO != null && entitlementContentVO.getVideo().isPresent() ? AssetProgress.getProgress(entitlementContentVO.getAssetId(),
                entitlementContentVO.getVideo().get().getPlaybackPositionInSeconds(),
                entitlementContentVO.getVideo().get().getProgressPercent()) : AssetProgress.ZERO;

        // The item's own Self link, when found, replaces the caller's PDP endpoint in the build
        // call below.
        Optional<HypermediaLink> assetSelfLink = entitlementContentVO != null ? HypermediaLink.findWithRelType(entitlementContentVO.getAssetLinks(), RelType.Self) : Optional.<HypermediaLink>absent();

        return getAssetPlayableBoxsetItem(entitlement, entitlementContentVO, assetProgress, assetSelfLink.isPresent() ? assetSelfLink.get().getHRef() :pdpDetailsEndpoint, playOrigin, purchaseStatus, assetDetailModel);
    }

    /**
     * Same flow as the episode path, but with a single-level lookup among the entitlement's
     * contents instead of going through a parent entry.
     */
    private static AssetPlayable getAssetPlayableBoxsetMovie(EntitlementVO entitlement, AssetDetailModel assetDetailModel, String pdpDetailsEndpoint, String itemId, String playOrigin, PurchaseStatus purchaseStatus) {

        // Same fallback as the episode path: a null or empty itemId is replaced by the last played
        // id when an entitlement exists.
        String playItemId = (Strings.isNullOrEmpty(itemId) && entitlement != null) ? entitlement.getLastPlayedId() : itemId;

        // Looks the item up by playItemId directly in the entitlement's contents, with a second
        // supplier that returns the first content entry; the result is wrapped so a null becomes
        // an absent Optional.
        Optional<EntitlementContentVO> entitlementContentVO = Optional.fromNullable(NullUtils.performUnsafeAssignment(() -> EntitlementContentVO.getVOById(entitlement.getContentVO().getContentsVO(), playItemId),
                () -> entitlement.getContentVO().getContentsVO().get(0)));

        // Progress comes from the item's video only when the item and its video are both present;
        // otherwise ZERO.
        AssetProgress assetProgress = entitlementContentVO.isPresent() && entitlementContentVO.get().getVideo().isPresent() ? AssetProgress.getProgress(entitlementContentVO.get().getAssetId(),
                entitlementContentVO.get().getVideo().get().getPlaybackPositionInSeconds(),
                entitlementContentVO.get().getVideo().get().getProgressPercent()) :
                AssetProgress.ZERO;

        // Searched only when an item was found; an absent item leaves the caller's PDP endpoint in
        // place.
        Optional<HypermediaLink> assetSelfLink = entitlementContentVO.isPresent() ? HypermediaLink.findWithRelType(entitlementContentVO.get().getAssetLinks(), RelType.Self) : Optional.<HypermediaLink>absent();

        // orNull() hands a missing item to the builder as null, which then fills the content-level
        // fields with null or 0.
        return getAssetPlayableBoxsetItem(entitlement, entitlementContentVO.orNull(), assetProgress, assetSelfLink.isPresent() ? assetSelfLink.get().getHRef() : pdpDetailsEndpoint, playOrigin, purchaseStatus, assetDetailModel);
    }

}
