/*
 * Holds the record of one download: its endpoints, titles, boxset and season placement, playback
 * progress, entitlement data and current download state. An instance is made once, either through
 * the nested Builder or by restoring it from an Android Parcel. Identity and endpoint fields are
 * final, while progress, state and playback fields are volatile and change through setters that
 * return the same instance for chaining. Status queries group DownloadState values, and
 * getDownloadStatusWithSize turns the state into localized text. writeToParcel and the Parcel
 * constructor must handle fields in exactly the same order, because a Parcel carries no field
 * names.
 */
package com.welravel.skystore.core.model.vo.client;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.checker.MemoryCheckerModule;
import com.welravel.skystore.core.module.util.time.TimeFormatterModule;
import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.core.util.MemorySizeFormatter;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.catalog.RatingModel;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UnknownFormatConversionException;

public class DrmDownload implements Parcelable {
    /**
     * Marks that no playback position has been recorded yet. The Builder starts playbackPosition
     * at this value, so a download built without a position reads -1 rather than 0.
     */
    public static final int NO_PLAYBACK_POSITION = -1;

    private final String deliveryEndpoint;
    private final String title;
    private final String purchaseId;
    private final String shopId;
    private final String pdpEndpoint;
    private final long creationTime;
    private final String packshotEndpoint;
    private final String entitlementEndpoint;
    private final int boxsetItemIndex;
    private final int seasonIndex;
    /**
     * Not final, unlike most descriptive fields, because setLastPlaybackPositionSavedDate replaces
     * it after construction.
     */
    private String lastPlaybackPositionSavedDate;
    private final String playbackPositionEndpoint;
    private RatingModel filmRating;
    private final String videoDataEndpoint;
    private final String videoOptionsEndpoint;
    private final String boxsetItemLabel;
    /**
     * Fields marked volatile are changed through setters after construction, and volatile makes
     * each single write visible to other threads. A read followed by a write, such as bumping
     * percentageDownloaded, is still not atomic.
     */
    private volatile AssetType assetType;
    private volatile CatalogSectionType catalogSectionType;
    private Entitlement entitlement;
    /**
     * May be null when the Builder was never given a state. The status text method switches on it,
     * and Java throws NullPointerException when a switch is given a null enum.
     */
    private volatile DownloadState downloadState;
    private volatile int percentageDownloaded;
    private volatile long sizeDownloaded;
    private volatile  int playbackPosition;
    private volatile int playbackDuration;
    private volatile boolean blockPlayback;
    private final String concurrencyEndpoint;
    private final String concurrencyKey;
    private final String hookName;
    private volatile boolean downloadOn3G;
    private final boolean onExternalStorage;
    private final String id;
    private final int durationWithoutCredits;
    private int totalDuration;
    private final int entitlementAppliedDurationHours;
    private String entitlementLicenseIssue;
    private String entitlementLicenseExpires;

    /**
     * Builder defaults are an empty string for both positions and "[]" for the targets, so these
     * are non-null unless a caller passes null explicitly.
     */
    private final String playNextPosition;
    private final String playNextTargets;
    private final String autoPlayPosition;

    private String boxsetAssetId;
    private String seasonId;
    private String boxsetTitle;
    private String slug;
    private final String concurrencyReleaseEndpoint;
    private VideoDetailModel videoDetail;
    /**
     * Kept as the same list reference the Builder held, so changes to that list by its owner show
     * up here. After a round trip through a Parcel it becomes a new ArrayList.
     */
    private List<HypermediaLink> links;

    public String getPlayNextPosition() {
        return playNextPosition;
    }

    public String getPlayNextTargets() {
        return playNextTargets;
    }

    public String getAutoPlayPosition() {
        return autoPlayPosition;
    }

    public String getDeliveryEndpoint() {
        return deliveryEndpoint;
    }

    public String getTitle() {
        return title;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getShopId() {
        return shopId;
    }

    public int getPercentageDownloaded() {
        return percentageDownloaded;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public long getSizeDownloaded() {
        return sizeDownloaded;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either value means the download is
     * not part of a boxset.
     */
    public boolean belongsToABoxset() {
        return !TextUtils.isEmpty(boxsetAssetId);
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public boolean getDownloadOn3G() {
        return downloadOn3G;
    }

    public AssetType getAssetType() {
        return assetType;
    }

    public CatalogSectionType getCatalogSectionType() {
        return catalogSectionType;
    }


    public String getLastPlaybackPositionSavedDate() {
        return lastPlaybackPositionSavedDate;
    }

    /**
     * Stores the value as given; nothing here limits it to 0–100. The status text prints it as is,
     * so 150 would show as "150".
     */
    public DrmDownload setPercentageDownloaded(int percentageDownloaded) {
        this.percentageDownloaded = percentageDownloaded;
        return this;
    }

    public DrmDownload setSizeDownloaded(long sizeDownloaded) {
        this.sizeDownloaded = sizeDownloaded;
        return this;
    }

    public DrmDownload setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
        return this;
    }

    public DrmDownload setDownloadOn3G(boolean downloadOn3G) {
        this.downloadOn3G = downloadOn3G;
        return this;
    }

    public DrmDownload setAssetType(AssetType assetType) {
        this.assetType = assetType;
        return this;
    }

    public DrmDownload setCatalogSectionType(CatalogSectionType catalogSectionType) {
        this.catalogSectionType = catalogSectionType;
        return this;
    }

    public int getPlaybackPosition() {
        return playbackPosition;
    }

    public DrmDownload setPlaybackPosition(int playbackPosition) {
        this.playbackPosition = playbackPosition;
        return this;
    }

    public DrmDownload setLastPlaybackPositionSavedDate(String lastPlaybackPositionSavedDate) {
        this.lastPlaybackPositionSavedDate = lastPlaybackPositionSavedDate;
        return this;
    }

    public String getPlaybackPositionEndpoint() {
        return playbackPositionEndpoint;
    }

    public String getPdpEndpoint() {
        return pdpEndpoint;
    }

    public int getPlaybackDuration() {
        return playbackDuration;
    }

    public DrmDownload setPlaybackDuration(int playbackDuration) {
        this.playbackDuration = playbackDuration;
        return this;
    }

    public String getConcurrencyEndpoint() {
        return concurrencyEndpoint;
    }

    public String getConcurrencyKey() {
        return concurrencyKey;
    }

    public String getHookName() {
        return hookName;
    }

    public String getId() {
        return id;
    }

    /**
     * Counts the waiting and interrupted states as still downloading, because those transfers are
     * unfinished and not stopped by the user. QUEUED and PAUSED are excluded; isQueued and
     * isPaused cover them, and a null state makes all three return false.
     */
    public boolean isDownloading() {
        return downloadState == DownloadState.DOWNLOADING
                || downloadState == DownloadState.WAITING_FOR_NETWORK
                || downloadState == DownloadState.WAITING_FOR_LOCALE
                || downloadState == DownloadState.INTERRUPTED;
    }

    public boolean isQueued() {
        return downloadState == DownloadState.QUEUED;
    }

    public boolean isPaused() {
        return downloadState == DownloadState.PAUSED;
    }

    public RatingModel getFilmRating() {
        return filmRating;
    }

    public String getPackshotEndpoint() {
        return packshotEndpoint;
    }

    public String getEntitlementEndpoint() {
        return entitlementEndpoint;
    }

    public String getVideoDataEndpoint() {
        return videoDataEndpoint;
    }

    public DrmDownload setBlockPlayback(boolean blockPlayback) {
        this.blockPlayback = blockPlayback;
        return this;
    }

    public boolean shouldBlockPlayback() {
        return blockPlayback;
    }

    public boolean isOnExternalStorage() {
        return onExternalStorage;
    }

    public int getBoxsetItemIndex() {
        return boxsetItemIndex;
    }

    public int getSeasonIndex() {
        return seasonIndex;
    }

    public String getVideoOptionsEndpoint() {
        return videoOptionsEndpoint;
    }

    public String getBoxsetItemLabel() {
        return boxsetItemLabel;
    }

    public String getBoxSetAssetId() {
        return boxsetAssetId;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public String getBoxsetTitle() {
        return boxsetTitle;
    }

    public String getSlug() {
        return slug;
    }

    public String getConcurrencyReleaseEndpoint() {
        return concurrencyReleaseEndpoint;
    }

    public int getDurationWithoutCredits() {
        return durationWithoutCredits;
    }

    public VideoDetailModel getVideoDetail() {
        return videoDetail;
    }

    /**
     * Returns null when no video detail is set. Otherwise it serializes the detail with the shared
     * object mapper from ObjectMapperModule, so the JSON follows that mapper's configuration.
     */
    public String getVideoDetailJSON() {
        return (videoDetail != null ? VideoDetailModel.toJson(ObjectMapperModule.objectMapper(), videoDetail) : null);
    }

    public String getEntitlementJSON() {
        return (entitlement != null ? Entitlement.toJson(ObjectMapperModule.objectMapper(), entitlement) : null);
    }

    @JsonIgnore
    public boolean isPhysicallyAvailable() {
        return !isOnExternalStorage() || MemoryCheckerModule.androidMemoryChecker().isExternalStorageConnected();
    }

    /**
     * Replaces the detail object by reference; the instance is not copied.
     */
    public DrmDownload setVideoDetail(VideoDetailModel videoDetail) {
        this.videoDetail = videoDetail;
        return this;
    }

    public void setEntitlement(Entitlement entitlement) {
        this.entitlement = entitlement;
    }

    public Entitlement getEntitlement() {
        return entitlement;
    }

    public int getEntitlementAppliedDurationHours() {
        return entitlementAppliedDurationHours;
    }

    public String getEntitlementLicenseIssue() {
        return entitlementLicenseIssue;
    }

    public void setEntitlementLicenseIssue(String entitlementLicenseIssue) {
        this.entitlementLicenseIssue = entitlementLicenseIssue;
    }

    public String getEntitlementLicenseExpires() {
        return entitlementLicenseExpires;
    }

    public void setEntitlementLicenseExpires(String entitlementLicenseExpires) {
        this.entitlementLicenseExpires = entitlementLicenseExpires;
    }

    public List<HypermediaLink> getLinks() {
        return links;
    }


    /**
     * Reads the licence expiry and the store expiry dates from the entitlement, not from the
     * entitlementLicenseExpires field. The entitlement must be set before this is called. It
     * returns true when at least one of the two dates is a non-empty string.
     */
    public boolean hasExpiry() {
        return !Strings.isNullOrEmpty(entitlement.getLicenseExpires()) ||
                !Strings.isNullOrEmpty(entitlement.getExpireOnStoreDate());
    }

    /**
     * Each call creates a new Date, so the two checks in isExpired may compare against slightly
     * different instants.
     */
    private Date getCurrentDateTime() {
        return new Date();
    }

    /**
     * Parses the entitlement's date strings through the shared time formatter, so the accepted
     * string layout is whatever that formatter expects.
     */
    private Date getDateTime(String pStrDate) {
        return TimeFormatterModule.timeFormatter().getDate(pStrDate);
    }

    /**
     * Compares the current time with each non-empty expiry date and ORs the results, so passing
     * either date counts as expired. For example, a licence expiry in the future with a store
     * expiry in the past gives false, then true after the |=, so the method returns true. Empty or
     * null dates are skipped and never parsed. The entitlement must be non-null, because both
     * checks read it directly.
     */
    public boolean isExpired() {
        boolean lbolIsPurchased = false;
        if (!Strings.isNullOrEmpty(entitlement.getLicenseExpires())) {
            lbolIsPurchased = getCurrentDateTime().after(getDateTime(entitlement.getLicenseExpires()));
        }
        if (!Strings.isNullOrEmpty(entitlement.getExpireOnStoreDate())) {
            lbolIsPurchased |= getCurrentDateTime().after(getDateTime(entitlement.getExpireOnStoreDate()));
        }

        return hasExpiry() && lbolIsPurchased;
    }

    /**
     * Copies every Builder value by reference: lists and model objects are shared with the
     * Builder, not duplicated. Calling build twice on the same Builder gives two instances that
     * share the same links list.
     */
    private DrmDownload(Builder builder) {
        deliveryEndpoint = builder.deliveryEndpoint;
        title = builder.title;
        purchaseId = builder.purchaseId;
        shopId = builder.shopId;
        percentageDownloaded = builder.percentageDownloaded;
        creationTime = builder.creationTime;
        sizeDownloaded = builder.sizeDownloaded;
        downloadState = builder.downloadState;
        downloadOn3G = builder.downloadOn3G;
        assetType = builder.assetType;
        catalogSectionType = builder.catalogSectionType;
        playbackPosition = builder.playbackPosition;
        lastPlaybackPositionSavedDate = builder.lastPlaybackPositionSavedDate;
        playbackPositionEndpoint = builder.playbackPositionEndpoint;
        playbackDuration = builder.playbackDuration;
        pdpEndpoint = builder.pdpEndpoint;
        concurrencyEndpoint = builder.concurrencyEndpoint;
        concurrencyKey = builder.concurrencyKey;
        hookName = builder.hookName;
        filmRating = builder.rating;
        packshotEndpoint = builder.packshotEndpoint;
        entitlementEndpoint = builder.entitlementEndpoint;
        videoDataEndpoint = builder.videoDataEndpoint;
        blockPlayback = builder.blockPlayback;
        onExternalStorage = builder.onExternalStorage;
        id = builder.id;
        boxsetItemIndex = builder.boxsetItemIndex;
        seasonIndex = builder.seasonIndex;
        videoOptionsEndpoint = builder.videoOptionsEndpoint;
        boxsetItemLabel = builder.boxsetItemLabel;
        boxsetAssetId = builder.boxsetAssetId;
        seasonId = builder.seasonId;
        totalDuration = builder.totalDuration;
        boxsetTitle = builder.boxsetTitle;
        slug = builder.slug;
        concurrencyReleaseEndpoint = builder.concurrencyReleaseEndpoint;
        playNextPosition = builder.playNextPosition;
        playNextTargets = builder.playNextTargets;
        autoPlayPosition = builder.autoPlayPosition;
        durationWithoutCredits = builder.durationWithoutCredits;
        videoDetail = builder.videoDetail;
        entitlement = builder.entitlement;
        entitlementAppliedDurationHours = builder.entitlementAppliedDurationHours;
        entitlementLicenseIssue = builder.entitlementLicenseIssue;
        entitlementLicenseExpires = builder.entitlementLicenseExpires;
        links = builder.links;
    }

    /**
     * Picks a string resource for the current state and, where the text includes a value, passes
     * that value as a format argument. For example, DOWNLOADING with 42 percent passes "42" to the
     * percentage string. DOWNLOADED passes the size after MemorySizeFormatter has formatted it.
     * Any state not named in the switch leaves the text empty. The state must be non-null.
     */
    public String getDownloadStatusWithSize(Resources resource) {
        String statusText = "";

        switch (getDownloadState()) {
            case DOWNLOADED:
                statusText = getProgressText(resource, R.string.downloadedWithSize,
                        MemorySizeFormatter.formatSize(sizeDownloaded));
                break;
            case WAITING_FOR_NETWORK:
                statusText = getProgressText(resource, R.string.notificationWaitingForNetwork, null);
                break;
            case WAITING_FOR_LOCALE:
                statusText = getProgressText(resource, R.string.notificationWaitingForLocale, null);
                break;
            case DOWNLOADING:
                statusText = getProgressText(resource, R.string.downloadingWithPercentage,
                        String.valueOf(getPercentageDownloaded()));
                break;
            case QUEUED:
                statusText = getProgressText(resource, R.string.downloadQueued, null);
                break;
            // INTERRUPTED falls through to PAUSED, so an interrupted transfer shows the paused
            // text with its percentage, even though isDownloading counts it as downloading.
            case INTERRUPTED:
            case PAUSED:
                statusText = getProgressText(resource, R.string.downloadPausedWithPercentage,
                        String.valueOf(getPercentageDownloaded()));
                break;
            case FAILED:
                statusText = getProgressText(resource, R.string.downloadFailed, null);
                break;
            case CORRUPTED:
                statusText = getProgressText(resource, R.string.downloadCorrupted, null);
                break;
        }
        return statusText;
    }

    /**
     * The parameter named sizeDownloaded hides the field and holds whatever single format argument
     * the caller passes, which is a percentage in some cases. When it is null, the string is read
     * without formatting.
     */
    private String getProgressText(Resources resource, int progressText, String sizeDownloaded) {
        String copyText = "";
        try {
            copyText = (sizeDownloaded != null) ?
                    resource.getString(progressText, sizeDownloaded) : resource.getString(progressText);
        } catch (UnknownFormatConversionException ex) {
            // Resources.getString with arguments formats through String.format. A translated
            // string whose placeholder does not match throws this exception; it is logged as
            // non-fatal together with the state, and an empty string is returned instead of
            // crashing.
            String errorMessage = "Conversion error occurred : " + getDownloadState();
            FirebaseEventLogger.logNonFatal(new UnknownFormatConversionException(errorMessage));
        }
        return copyText;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write here has a matching read, in the same position, in the Parcel constructor.
        // Adding, removing or moving a field on one side only makes every later field read the
        // wrong bytes.
        dest.writeString(this.deliveryEndpoint);
        dest.writeString(this.title);
        dest.writeString(this.purchaseId);
        dest.writeString(this.shopId);
        dest.writeString(this.pdpEndpoint);
        dest.writeLong(this.creationTime);
        dest.writeString(this.packshotEndpoint);
        dest.writeString(this.entitlementEndpoint);
        dest.writeInt(this.boxsetItemIndex);
        dest.writeInt(this.seasonIndex);
        dest.writeString(this.playbackPositionEndpoint);
        // Nested Parcelables are written with their class name, which is why the reading side
        // passes a class loader.
        dest.writeParcelable(this.filmRating, flags);
        dest.writeString(this.videoDataEndpoint);
        dest.writeString(this.videoOptionsEndpoint);
        dest.writeString(this.boxsetItemLabel);
        dest.writeInt(this.percentageDownloaded);
        dest.writeLong(this.sizeDownloaded);
        // Enums are stored by ordinal, with -1 standing for null. Reordering the constants of
        // DownloadState, AssetType or CatalogSectionType therefore changes what a stored ordinal
        // maps to.
        dest.writeInt(this.downloadState == null ? -1 : this.downloadState.ordinal());
        // Parcel has no direct boolean write on all API levels here, so booleans go as one byte: 1
        // for true and 0 for false.
        dest.writeByte(this.downloadOn3G ? (byte) 1 : (byte) 0);
        dest.writeInt(this.assetType == null ? -1 : this.assetType.ordinal());
        dest.writeInt(this.catalogSectionType != null ? this.catalogSectionType.ordinal() : -1);
        dest.writeInt(this.playbackPosition);
        dest.writeString(this.lastPlaybackPositionSavedDate);
        dest.writeInt(this.playbackDuration);
        dest.writeString(this.concurrencyEndpoint);
        dest.writeString(this.concurrencyKey);
        dest.writeString(this.hookName);
        dest.writeByte(this.blockPlayback ? (byte) 1 : (byte) 0);
        dest.writeByte(this.onExternalStorage ? (byte) 1 : (byte) 0);
        dest.writeString(this.id);
        dest.writeString(this.boxsetAssetId);
        dest.writeString(this.seasonId);
        dest.writeInt(this.totalDuration);
        dest.writeString(this.boxsetTitle);
        dest.writeString(this.slug);
        dest.writeString(this.concurrencyReleaseEndpoint);
        dest.writeString(this.playNextPosition);
        dest.writeString(this.playNextTargets);
        dest.writeString(this.autoPlayPosition);
        dest.writeInt(this.durationWithoutCredits);
        dest.writeParcelable(this.videoDetail, flags);
        dest.writeParcelable(this.entitlement, flags);
        dest.writeInt(this.entitlementAppliedDurationHours);
        dest.writeString(this.entitlementLicenseIssue);
        dest.writeString(this.entitlementLicenseExpires);
        // A null list is written as a count of -1. readList then adds nothing, so null links come
        // back as an empty list.
        dest.writeList(this.links);
    }

    /**
     * Used by CREATOR to rebuild an instance from a Parcel. It may be protected rather than
     * private because CREATOR lives in the same class, and it can still assign the final fields
     * because it is a constructor.
     */
    protected DrmDownload(Parcel in) {
        this.deliveryEndpoint = in.readString();
        this.title = in.readString();
        this.purchaseId = in.readString();
        this.shopId = in.readString();
        this.pdpEndpoint = in.readString();
        this.creationTime = in.readLong();
        this.packshotEndpoint = in.readString();
        this.entitlementEndpoint = in.readString();
        this.boxsetItemIndex = in.readInt();
        this.seasonIndex = in.readInt();
        this.playbackPositionEndpoint = in.readString();
        this.filmRating = in.readParcelable(RatingModel.class.getClassLoader());
        this.videoDataEndpoint = in.readString();
        this.videoOptionsEndpoint = in.readString();
        this.boxsetItemLabel = in.readString();
        this.percentageDownloaded = in.readInt();
        this.sizeDownloaded = in.readLong();
        int tmpDownloadState = in.readInt();
        // -1 restores null. Any other value indexes values() directly, so an ordinal outside the
        // enum's current range throws ArrayIndexOutOfBoundsException.
        this.downloadState = tmpDownloadState == -1 ? null : DownloadState.values()[tmpDownloadState];
        // Any non-zero byte reads as true, which matches the 1/0 encoding used when writing.
        this.downloadOn3G = in.readByte() != 0;
        int tmpAssetType = in.readInt();
        this.assetType = tmpAssetType == -1 ? null : AssetType.values()[tmpAssetType];
        int tmpCatalogSectionType = in.readInt();
        this.catalogSectionType = tmpCatalogSectionType == -1 ? null : CatalogSectionType.values()[tmpCatalogSectionType];
        this.playbackPosition = in.readInt();
        this.lastPlaybackPositionSavedDate = in.readString();
        this.playbackDuration = in.readInt();
        this.concurrencyEndpoint = in.readString();
        this.concurrencyKey = in.readString();
        this.hookName = in.readString();
        this.blockPlayback = in.readByte() != 0;
        this.onExternalStorage = in.readByte() != 0;
        this.id = in.readString();
        this.boxsetAssetId = in.readString();
        this.seasonId = in.readString();
        this.totalDuration = in.readInt();
        this.boxsetTitle = in.readString();
        this.slug = in.readString();
        this.concurrencyReleaseEndpoint = in.readString();
        this.playNextPosition = in.readString();
        this.playNextTargets = in.readString();
        this.autoPlayPosition = in.readString();
        this.durationWithoutCredits = in.readInt();
        this.videoDetail = in.readParcelable(VideoDetailModel.class.getClassLoader());
        this.entitlement = in.readParcelable(Entitlement.class.getClassLoader());
        this.entitlementAppliedDurationHours = in.readInt();
        this.entitlementLicenseIssue = in.readString();
        this.entitlementLicenseExpires = in.readString();
        // readList adds into an existing list rather than returning one, so a fresh ArrayList is
        // created first. The field therefore never comes back null from a Parcel.
        List<HypermediaLink> tmpLinks = new ArrayList<>();
        in.readList(tmpLinks, HypermediaLink.class.getClassLoader());
        this.links = tmpLinks;
    }

    /**
     * Android's required static factory for Parcelable types; the system calls it to rebuild
     * instances and typed arrays when unparcelling.
     */
    public static final Creator<DrmDownload> CREATOR = new Creator<DrmDownload>() {
        @Override
        public DrmDownload createFromParcel(Parcel source) {
            return new DrmDownload(source);
        }

        @Override
        public DrmDownload[] newArray(int size) {
            return new DrmDownload[size];
        }
    };

    /**
     * Collects values through fluent setters, each returning this, and hands them all to the
     * private constructor in build. It checks nothing: any field left unset keeps the default
     * shown here, or Java's zero, false or null.
     */
    public static class Builder {
        private int durationWithoutCredits;
        /**
         * These three strings default to non-null values, unlike the other String fields, so
         * callers reading them get "" or "[]" rather than null.
         */
        private String playNextPosition = "";
        private String playNextTargets = "[]";
        private String autoPlayPosition = "";

        private String deliveryEndpoint;
        private String title;
        private String purchaseId;
        private String shopId;
        private int percentageDownloaded;
        private long creationTime;
        private long sizeDownloaded;
        private DownloadState downloadState;
        private boolean downloadOn3G;
        private AssetType assetType;
        private CatalogSectionType catalogSectionType;
        /**
         * Starts at NO_PLAYBACK_POSITION (-1) instead of Java's default 0, so "never played" stays
         * distinct from "played from the start".
         */
        private int playbackPosition = NO_PLAYBACK_POSITION;
        private String lastPlaybackPositionSavedDate;
        private String playbackPositionEndpoint;
        private int playbackDuration;
        private String pdpEndpoint;
        private String concurrencyEndpoint;
        private String concurrencyKey;
        private String hookName;
        private RatingModel rating;
        private String packshotEndpoint;
        private String entitlementEndpoint;
        private String videoDataEndpoint;
        private boolean blockPlayback;
        private boolean onExternalStorage;
        private String id;
        private int boxsetItemIndex;
        private int seasonIndex;
        private String videoOptionsEndpoint;
        private String boxsetItemLabel;
        private String boxsetAssetId;
        private String seasonId;
        private int totalDuration;
        private String boxsetTitle;
        private String slug;
        private String concurrencyReleaseEndpoint;
        private VideoDetailModel videoDetail;
        private Entitlement entitlement;
        private int entitlementAppliedDurationHours;
        private String entitlementLicenseIssue;
        private String entitlementLicenseExpires;
        private List<HypermediaLink> links;

        /**
         * Static entry point for a chain; it returns a new, empty Builder on each call.
         */
        public static Builder aDrmDownload() {
            return new Builder();
        }

        public Builder playNextPosition(String playNextPosition) {
            this.playNextPosition = playNextPosition;
            return this;
        }

        public Builder playNextTargets(String playNextTargets) {
            this.playNextTargets = playNextTargets;
            return this;
        }

        public Builder autoPlayPosition(String autoPlayPosition) {
            this.autoPlayPosition = autoPlayPosition;
            return this;
        }

        public Builder durationWithoutCredits(int durationWithoutCredits) {
            this.durationWithoutCredits = durationWithoutCredits;
            return this;
        }

        public Builder deliveryEndpoint(String deliveryEndpoint) {
            this.deliveryEndpoint = deliveryEndpoint;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder purchaseId(String purchaseId) {
            this.purchaseId = purchaseId;
            return this;
        }

        public Builder shopId(String shopId) {
            this.shopId = shopId;
            return this;
        }

        public Builder percentageDownloaded(int percentageDownloaded) {
            this.percentageDownloaded = percentageDownloaded;
            return this;
        }

        public Builder creationTime(long creationTime) {
            this.creationTime = creationTime;
            return this;
        }

        public Builder sizeDownloaded(long sizeDownloaded) {
            this.sizeDownloaded = sizeDownloaded;
            return this;
        }

        public Builder downloadState(DownloadState downloadState) {

            this.downloadState = downloadState;
            return this;
        }

        public Builder downloadOn3G(boolean downloadOn3g) {
            this.downloadOn3G = downloadOn3g;
            return this;
        }

        public Builder assetType(AssetType assetType) {
            this.assetType = assetType;
            return this;
        }

        public Builder catalogSectionType(CatalogSectionType catalogSectionType) {
            this.catalogSectionType = catalogSectionType;
            return this;
        }

        public Builder playbackPosition(int playbackPosition) {
            this.playbackPosition = playbackPosition;
            return this;
        }

        public Builder lastPlaybackPositionSavedDate(String lastPlaybackPositionSavedDate) {
            this.lastPlaybackPositionSavedDate = lastPlaybackPositionSavedDate;
            return this;
        }

        public Builder playbackPositionEndpoint(String playbackPositionEndpoint) {
            this.playbackPositionEndpoint = playbackPositionEndpoint;
            return this;
        }

        /**
         * Stores the argument as the product page endpoint; the parameter name does not change
         * what is stored.
         */
        public Builder pdpEndpoint(String PDPsArg) {
            this.pdpEndpoint = PDPsArg;
            return this;
        }

        public Builder playbackDuration(int playbackDuration) {
            this.playbackDuration = playbackDuration;
            return this;
        }

        public Builder concurrencyEndpoint(String concurrencyEndpoint) {
            this.concurrencyEndpoint = concurrencyEndpoint;
            return this;
        }

        public Builder concurrencyKey(String concurrencyKey) {
            this.concurrencyKey = concurrencyKey;
            return this;
        }

        public Builder hookName(String hookName) {
            this.hookName = hookName;
            return this;
        }

        public Builder rating(RatingModel rating) {
            this.rating = rating;
            return this;
        }

        public Builder packshotEndpoint(String packshotEndpoint) {
            this.packshotEndpoint = packshotEndpoint;
            return this;
        }

        public Builder entitlementEndpoint(String entitlementEndpoint) {
            this.entitlementEndpoint = entitlementEndpoint;
            return this;
        }

        public Builder videoDataEndpoint(String videoDataEndpoint) {
            this.videoDataEndpoint = videoDataEndpoint;
            return this;
        }

        public Builder blockPlayback(boolean blockPlayback) {
            this.blockPlayback = blockPlayback;
            return this;
        }

        /**
         * Sets onExternalStorage, which isPhysicallyAvailable later uses to decide whether to
         * check for connected external storage.
         */
        public Builder externalStorage(boolean externalStorage) {
            onExternalStorage = externalStorage;
            return this;
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder boxsetAssetId(String boxsetAssetId) {
            this.boxsetAssetId = boxsetAssetId;
            return this;
        }

        public Builder seasonId(String seasonId) {
            this.seasonId = seasonId;
            return this;
        }

        public Builder boxsetItemIndex(int boxsetItemIndex) {
            this.boxsetItemIndex = boxsetItemIndex;
            return this;
        }

        public Builder seasonIndex(int seasonIndex) {
            this.seasonIndex = seasonIndex;
            return this;
        }

        public Builder videoOptionsEndpoint(String videoOptionsEndpoint) {
            this.videoOptionsEndpoint = videoOptionsEndpoint;
            return this;
        }

        public Builder boxsetItemLabel(String boxsetItemLabel) {
            this.boxsetItemLabel = boxsetItemLabel;
            return this;
        }

        public Builder totalDuration(int totalDuration) {
            this.totalDuration = totalDuration;
            return this;
        }

        public Builder boxsetTitle(String boxsetTitle) {
            this.boxsetTitle = boxsetTitle;
            return this;
        }

        public Builder slug(String slug) {
            this.slug = slug;
            return this;
        }

        public Builder concurrencyReleaseEndpoint(String concurrencyReleaseEndpoint) {
            this.concurrencyReleaseEndpoint = concurrencyReleaseEndpoint;
            return this;
        }

        public Builder videoDetail(VideoDetailModel videoDetail) {
            this.videoDetail = videoDetail;
            return this;
        }

        public Builder entitlement(Entitlement entitlement) {
            this.entitlement = entitlement;
            return this;
        }

        public Builder entitlementAppliedDurationHours(int entitlementAppliedDurationHours) {
            this.entitlementAppliedDurationHours = entitlementAppliedDurationHours;
            return this;
        }

        public Builder entitlementLicenseIssue(String entitlementLicenseIssue) {
            this.entitlementLicenseIssue = entitlementLicenseIssue;
            return this;
        }

        public Builder entitlementLicenseExpires(String entitlementLicenseExpires) {
            this.entitlementLicenseExpires = entitlementLicenseExpires;
            return this;
        }

        /**
         * Keeps the caller's list by reference, and every instance built afterwards shares it.
         */
        public Builder links(List<HypermediaLink> links) {
            this.links = links;
            return this;
        }

        /**
         * Creates a new instance on each call from the Builder's current values, so the Builder
         * can be changed and built again.
         */
        public DrmDownload build() {
            return new DrmDownload(this);
        }
    }
}
