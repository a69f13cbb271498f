/*
 * Holds one user entitlement that Jackson reads from JSON and that Android components pass as a
 * Parcelable. Plain fields are exposed through getters, some through
 * SanitizationUtils.sanitizeString, and fields that may be absent come back wrapped by
 * Optional.fromNullable. Derived checks combine fields: doesExpire looks at the two expiry
 * strings, and the playability checks delegate to PlaybackRules. The Parcel constructor and
 * writeToParcel must keep the same field order, with the ModelBase part first. The static toJson
 * and fromJson helpers turn every failure into a null result.
 */
package com.welravel.skystore.models.user.entitlement;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welravel.skystore.models.ModelBase;
import com.welravel.skystore.models.SanitizationUtils;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

@SuppressWarnings("RedundantModifiersJS")
public class Entitlement extends ModelBase implements Parcelable {

    private String assetId;
    /**
     * The getter is canPlay() rather than a get- or is-prefixed name, so this annotation is what
     * ties the field to the canPlay JSON key.
     */
    @JsonProperty("canPlay") private boolean canPlay;
    private PlaybackRules playbackRules;
    @JsonProperty("canDownload") private boolean canDownload;
    @JsonProperty("canSendToStb") private boolean canSendToStb;
    @JsonProperty("canSendSpecs") private SendToStbSpecs canSendSpecs;
    @JsonProperty("offer") private OfferModel offer;
    private int playbackPositionInSeconds;
    private float progressPercent;
    private EntitlementContent content;
    private String licenseIssue;
    private String licenseExpires;
    private String expireOnStoreDate;
    @JsonProperty private DetailedPeriod licenseExpiresIn;
    @JsonProperty private DetailedPeriod expiresIn;
    private String createdDate;
    private String purchaseDate;
    private int appliedDurationHours;
    private int totalLicences;
    private String type;
    private String offerId;
    private String ownerId;
    @JsonProperty("isPreferredToPlay") private boolean isPreferredToPlay;
    @JsonProperty("isPreferredToSendToStb") private boolean isPreferredToSendToStb;
    @JsonProperty private String releaseDate;

    //Getters

    public String getAssetId() {
        return SanitizationUtils.sanitizeString(assetId);
    }

    public boolean canPlay() {
        return canPlay;
    }

    public PlaybackRules getPlaybackRules() {
        return playbackRules;
    }

    public boolean getCanDownload() {
        return canDownload;
    }

    public boolean canSendToStb() {
        return canSendToStb;
    }

    @JsonIgnore
    public Optional<SendToStbSpecs> getCanSendToStbSpecs() {
        return Optional.fromNullable(canSendSpecs);
    }

    @JsonIgnore
    public Optional<OfferModel> getOffer() {
        return Optional.fromNullable(offer);
    }

    @JsonIgnore
    public boolean hasOffer() {
        return (offer != null);
    }

    public int getPlaybackPositionInSeconds() {
        return playbackPositionInSeconds;
    }

    public float getProgressPercent() {
        return progressPercent;
    }

    public EntitlementContent getContent() {
        return content;
    }

    public String getLicenseIssue() {
        return licenseIssue;
    }

    public String getLicenseExpires() {
        return licenseExpires;
    }

    public String getExpireOnStoreDate() {
        return SanitizationUtils.sanitizeString(expireOnStoreDate);
    }

    @JsonIgnore
    public Optional<DetailedPeriod> getLicenseExpiresIn() {
        return Optional.fromNullable(licenseExpiresIn);
    }

    @JsonIgnore
    public Optional<DetailedPeriod> getExpiresIn() {
        return Optional.fromNullable(expiresIn);
    }

    @JsonIgnore
    public boolean doesExpire() {
        // TextUtils.isEmpty treats null and "" alike. With licenseExpires null and
        // expireOnStoreDate set, the result is true; with both null or empty, it is false.
        return !TextUtils.isEmpty(licenseExpires) || !TextUtils.isEmpty(expireOnStoreDate);
    }

    @JsonIgnore
    public boolean isPlayableInCurrentEnvironment() {
        PlaybackRules rules = getPlaybackRules();
        // The && chain short-circuits: location is checked only after the rules are fulfilled and
        // the device shop check passes.
        return rules.isFullfiled() && rules.isPlayableInCurrentDeviceShop() && rules.isPlayableInCurrentLocation();
    }

    @JsonIgnore
    public boolean isPlayableInCurrentLocation() {
        return playbackRules.isPlayableInCurrentLocation();
    }

    public String getCreatedDate() {
        return SanitizationUtils.sanitizeString(createdDate);
    }

    public int getAppliedDurationHours() {
        return appliedDurationHours;
    }

    public int getTotalLicences() {
        return totalLicences;
    }

    public String getType() {
        return SanitizationUtils.sanitizeString(type);
    }

    public String getOfferId() {
        return SanitizationUtils.sanitizeString(offerId);
    }

    public String getPurchaseDate() {
        return SanitizationUtils.sanitizeString(purchaseDate);
    }

    public String getOwnerId() {
        return SanitizationUtils.sanitizeString(ownerId);
    }

    @JsonIgnore
    public boolean isPreferredToPlay() {
        return isPreferredToPlay;
    }

    @JsonIgnore
    public boolean isPreferredToSendToStb() {
        return isPreferredToSendToStb;
    }

    @JsonIgnore
    public Optional<String> getReleaseDate() {
        return Optional.fromNullable(releaseDate);
    }


    /**
     * Leaves every field at its default (null, false or 0) until something fills it.
     */
    protected Entitlement() {
    }

    //Parcelable implementation
    protected Entitlement(Parcel in) {
        // Reads the ModelBase part first, because writeToParcel writes it first through super. A
        // Parcel carries no field names, so the fields after it must be read in exactly the order
        // they are written.
        super(in);
        this.assetId = in.readString();
        // A boolean travels as one byte, 1 for true and 0 for false, so any non-zero byte reads
        // back as true.
        this.canPlay = in.readByte() != 0;
        // The Creator's anonymous class is loaded by the same loader as the model types, so
        // readParcelable can find PlaybackRules. A null written by writeParcelable reads back as
        // null.
        this.playbackRules = in.readParcelable(PlaybackRules.CREATOR.getClass().getClassLoader());
        this.canSendToStb = in.readByte() != 0;
        this.canSendSpecs = in.readParcelable(SendToStbSpecs.CREATOR.getClass().getClassLoader());
        this.offer = in.readParcelable(OfferModel.CREATOR.getClass().getClassLoader());
        this.playbackPositionInSeconds = in.readInt();
        this.progressPercent = in.readFloat();
        this.content = in.readParcelable(EntitlementContent.CREATOR.getClass().getClassLoader());
        this.licenseIssue = in.readString();
        this.licenseExpires = in.readString();
        this.expireOnStoreDate = in.readString();
        this.licenseExpiresIn = in.readParcelable(DetailedPeriod.CREATOR.getClass().getClassLoader());
        this.expiresIn = in.readParcelable(DetailedPeriod.CREATOR.getClass().getClassLoader());
        // canDownload sits here, after expiresIn, not next to canPlay; a new field must take the
        // same slot in both methods.
        this.canDownload = in.readByte() != 0;
        this.createdDate = in.readString();
        this.appliedDurationHours = in.readInt();
        this.totalLicences = in.readInt();
        this.type = in.readString();
        this.offerId = in.readString();
        this.purchaseDate = in.readString();
        this.ownerId = in.readString();
        this.isPreferredToPlay = in.readByte() != 0;
        this.isPreferredToSendToStb = in.readByte() != 0;
        this.releaseDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of the writes below is the contract that the Parcel constructor reads back.
        super.writeToParcel(dest, flags);
        dest.writeString(this.assetId);
        dest.writeByte((byte) (this.canPlay ? 1 : 0));
        dest.writeParcelable(this.playbackRules, flags);
        dest.writeByte((byte) (this.canSendToStb ? 1 : 0));
        dest.writeParcelable(this.canSendSpecs, flags);
        dest.writeParcelable(this.offer, flags);
        dest.writeInt(this.playbackPositionInSeconds);
        dest.writeFloat(this.progressPercent);
        dest.writeParcelable(this.content, flags);
        dest.writeString(this.licenseIssue);
        dest.writeString(this.licenseExpires);
        dest.writeString(this.expireOnStoreDate);
        dest.writeParcelable(this.licenseExpiresIn, flags);
        dest.writeParcelable(this.expiresIn, flags);
        dest.writeByte((byte) (this.canDownload ? 1 : 0));
        dest.writeString(this.createdDate);
        dest.writeInt(this.appliedDurationHours);
        dest.writeInt(this.totalLicences);
        dest.writeString(this.type);
        dest.writeString(this.offerId);
        dest.writeString(this.purchaseDate);
        dest.writeString(this.ownerId);
        dest.writeByte((byte) (this.isPreferredToPlay ? 1 : 0));
        dest.writeByte((byte) (this.isPreferredToSendToStb ? 1 : 0));
        dest.writeString(this.releaseDate);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android uses this static CREATOR to rebuild Entitlement objects, including those nested
     * through readParcelable in the other models here.
     */
    public static final Creator<Entitlement> CREATOR = new Creator<Entitlement>() {
        public Entitlement createFromParcel(Parcel source) {
            return new Entitlement(source);
        }

        public Entitlement[] newArray(int size) {
            return new Entitlement[size];
        }
    };

    //Object mapping
    public static String toJson(ObjectMapper objectMapper, Entitlement item) {
        // A null item skips serialization and falls through to the null return.
        if (item != null) {
            try {
                // The writer is bound to Entitlement.class, so a subclass instance is written with
                // this type's properties only.
                return objectMapper.writer().forType(Entitlement.class).writeValueAsString(item);
            } catch (JsonProcessingException e) {
                // The error is only printed; the caller gets null and must check for it.
                e.printStackTrace();
            }
        }

        return null;
    }

    public static Entitlement fromJson(ObjectMapper objectMapper, String data) {
        // Null or empty input skips parsing and returns null.
        if (!TextUtils.isEmpty(data)) {
            try {
                return objectMapper.reader().forType(Entitlement.class).readValue(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
