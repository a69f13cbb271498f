/*
 * Models one purchase offer for an asset: price and VAT as strings, currency, price narratives,
 * offer type, video definition options, physical fulfilment and availability. Optional text fields
 * are exposed as Optional, with empty strings treated as absent, while other strings go through
 * SanitizationUtils. getDefinition and containsDefinition decide which video qualities the offer
 * carries by searching its video lists and definition metadata. Parcelling writes the ModelBase
 * fields and then twenty fields in a fixed order that the Parcel constructor reads back
 * identically.
 */
package com.welravel.skystore.models.catalog;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welravel.skystore.models.ModelBase;
import com.welravel.skystore.models.SanitizationUtils;
import com.welravel.skystore.models.user.video.Options;
import com.welravel.skystore.models.user.video.VideoDefinition;
import com.welravel.skystore.models.user.video.VideoItemModel;
import com.welravel.skystore.models.user.video.VideoOptionsModel;
import com.welravel.skystore.support.arrow.collections.Iterables;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

public class OfferModel extends ModelBase implements Parcelable {

    private String assetId;

    /**
     * The JSON "price" value is kept as text and only turned into a BigDecimal when a caller asks
     * for one.
     */
    @JsonProperty("price")
    private String price;

    @JsonProperty("vat")
    private String vat;

    private String currency;
    private String currencySymbol;

    @JsonProperty
    private String previousPrice;

    @JsonProperty
    private String shortPriceNarrative;

    @JsonProperty
    private String mediumPriceNarrative;

    @JsonProperty
    private String priceNarrative;

    private String description;
    private String expiryDate;
    private OfferType type;
    private String languageCode;
    private VideoOptionsModel videoOptions;
    private Options options;

    @JsonProperty
    private String title;

    @JsonProperty("isPreferred")
    private boolean isPreferred;

    private String releaseDate;

    @JsonProperty
    private PhysicalFulfilment physicalFulfilment;

    private Availability availability;

    public String getAssetId() {
        return SanitizationUtils.sanitizeString(assetId);
    }

    @JsonIgnore
    public String getPriceAsString() {
        return SanitizationUtils.sanitizeString(price);
    }

    @JsonIgnore
    public BigDecimal getPriceAsBigDecimal() {
        // Parses the raw field with BigDecimal's string constructor, so "4.99" becomes exactly
        // 4.99. The field must hold a numeric string here, and isFree checks for emptiness before
        // calling.
        return new BigDecimal(price);
    }

    @JsonIgnore
    public boolean isFree() {
        // compareTo ignores scale, so "0.00" and "0" both count as free while "0.01" does not. The
        // emptiness check runs first, so a null or empty price counts as not free instead of being
        // parsed.
        return !TextUtils.isEmpty(price) && BigDecimal.ZERO.compareTo(getPriceAsBigDecimal()) == 0;
    }

    @JsonIgnore
    public String getVatAsString() {
        return SanitizationUtils.sanitizeString(vat);
    }

    public String getCurrency() {
        return SanitizationUtils.sanitizeString(currency);
    }

    public String getCurrencySymbol() {
        return SanitizationUtils.sanitizeString(currencySymbol);
    }

    @JsonIgnore
    public Optional<String> getPreviousPrice() {
        // Null and the empty string both map to an absent Optional, so callers only need to check
        // isPresent.
        return Optional.fromNullable(Strings.isNullOrEmpty(previousPrice) ? null : previousPrice);
    }

    @JsonIgnore
    public Optional<String> getShortPriceNarrative() {
        return Optional.fromNullable(Strings.isNullOrEmpty(shortPriceNarrative) ? null : shortPriceNarrative);
    }

    @JsonIgnore
    public Optional<String> getMediumPriceNarrative() {
        return Optional.fromNullable(Strings.isNullOrEmpty(mediumPriceNarrative) ? null : mediumPriceNarrative);
    }

    @JsonIgnore
    public Optional<String> getPriceNarrative() {
        return Optional.fromNullable(Strings.isNullOrEmpty(priceNarrative) ? null : priceNarrative);
    }

    /**
     * Returns the same value as getPriceNarrative, because no separate long narrative field
     * exists.
     */
    @JsonIgnore
    public Optional<String> getLongPriceNarrative() {
        return getPriceNarrative();
    }

    public String getDescription() {
        return SanitizationUtils.sanitizeString(description);
    }

    public String getExpiryDate() {
        return SanitizationUtils.sanitizeString(expiryDate);
    }

    public OfferType getType() {
        return type;
    }

    public String getLanguageCode() {
        return SanitizationUtils.sanitizeString(languageCode);
    }

    public VideoOptionsModel getVideoOptions() {
        return videoOptions;
    }

    public Options getOptions() {
        return options;
    }

    @JsonIgnore
    public Optional<String> getTitle() {
        return Optional.fromNullable(Strings.isNullOrEmpty(title) ? null : title);
    }

    @JsonIgnore
    public boolean isPreferred() {
        return isPreferred;
    }

    public String getReleaseDate() {
        return SanitizationUtils.sanitizeString(releaseDate);
    }

    @JsonIgnore
    public Optional<PhysicalFulfilment> getPhysicalFulfilment() {
        return Optional.fromNullable(physicalFulfilment);
    }

    public Availability getAvailability() {
        return availability;
    }

    /**
     * Resolves a requested definition against the video options and falls back to SD. With no
     * videoOptions the result is SD. If a video item with the requested definition exists, its
     * definition is returned. Otherwise the definitions listed in the options inside videoOptions
     * are searched. For example, asking for HD when the videos hold only SD but the options list
     * HD returns HD; if neither source lists HD, the result is SD.
     */
    @JsonIgnore
    public VideoDefinition getDefinition(VideoDefinition definition) {
        if (videoOptions == null) {
            return VideoDefinition.SD;
        }
        // tryFind yields the first video item whose definition matches the request, or an absent
        // Optional.
        Optional<VideoItemModel> videoItem = Iterables.tryFind(videoOptions.getVideos(),
                model -> model.getDefinition() == definition);

        // The metadata list is consulted only when no concrete video matched, so it can confirm a
        // definition that has no video item.
        if (!videoItem.isPresent()) {
            if (videoOptions.getOptions() != null
                    && videoOptions.getOptions().getVideosDefinitions() != null) {
                Optional<VideoDefinition> definitionMetaData = Iterables.tryFind(
                        videoOptions.getOptions().getVideosDefinitions(),
                        videoDefinition -> videoDefinition == definition);

                if (definitionMetaData.isPresent()) {
                    return definitionMetaData.get();
                }
            }
        }

        return videoItem.isPresent() ? videoItem.get().getDefinition() : VideoDefinition.SD;
    }

    /**
     * Checks the offer's own options first. Only when those options or their definition list are
     * null does it fall back to the options inside videoOptions. If the offer's own list exists
     * but lacks the definition, the answer is false without looking at videoOptions. With neither
     * list present, the result is false.
     */
    public boolean containsDefinition(VideoDefinition definition) {
        if (this.options != null && this.options.getVideosDefinitions() != null) {
            return Iterables.tryFind(this.options.getVideosDefinitions(),
                    videoDefinition -> videoDefinition == definition).isPresent();
        } else if (this.videoOptions != null && this.videoOptions.getOptions() != null
                && this.videoOptions.getOptions().getVideosDefinitions() != null) {
            return Iterables.tryFind(this.videoOptions.getOptions().getVideosDefinitions(),
                    videoDefinition -> videoDefinition == definition).isPresent();
        }

        return false;
    }

    @JsonIgnore
    public boolean hasPhysicalFulfilment() {
        return getPhysicalFulfilment().isPresent();
    }

    @JsonIgnore
    public boolean isEarlyDigitalRelease() {
        // An early digital release is one that has a physical fulfilment not yet available for
        // delivery. Calling hasPhysicalFulfilment first keeps the direct field access from running
        // on null.
        return hasPhysicalFulfilment() && !physicalFulfilment.isAvailableForDelivery();
    }

    protected OfferModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields must come first, because the Parcel constructor calls super(in) before
        // reading anything else.
        super.writeToParcel(dest, flags);
        dest.writeString(this.assetId);
        dest.writeString(this.price);
        dest.writeString(this.vat);
        dest.writeString(this.currency);
        dest.writeString(this.currencySymbol);
        dest.writeString(this.previousPrice);
        dest.writeString(this.shortPriceNarrative);
        dest.writeString(this.mediumPriceNarrative);
        dest.writeString(this.priceNarrative);
        dest.writeString(this.description);
        dest.writeString(this.expiryDate);
        // The type is written with Java serialization rather than as a string, and is cast back on
        // read. Availability is handled the same way below.
        dest.writeSerializable(this.type);
        dest.writeString(this.languageCode);
        dest.writeParcelable(this.videoOptions, flags);
        dest.writeParcelable(this.options, flags);
        dest.writeString(this.title);
        // isPreferred is stored as a byte, 1 or 0. Any non-zero byte reads back as true.
        dest.writeByte((byte) (this.isPreferred ? 1 : 0));
        dest.writeString(this.releaseDate);
        dest.writeParcelable(this.physicalFulfilment, flags);
        dest.writeSerializable(this.availability);
    }

    protected OfferModel(Parcel in) {
        super(in);
        this.assetId = in.readString();
        this.price = in.readString();
        this.vat = in.readString();
        this.currency = in.readString();
        this.currencySymbol = in.readString();
        this.previousPrice = in.readString();
        this.shortPriceNarrative = in.readString();
        this.mediumPriceNarrative = in.readString();
        this.priceNarrative = in.readString();
        this.description = in.readString();
        this.expiryDate = in.readString();
        this.type = (OfferType) in.readSerializable();
        this.languageCode = in.readString();
        // Each nested Parcelable is read with a class loader so that its CREATOR can be found. A
        // null written by writeParcelable comes back as null.
        this.videoOptions = in.readParcelable(VideoOptionsModel.class.getClassLoader());
        this.options = in.readParcelable(Options.class.getClassLoader());
        this.title = in.readString();
        this.isPreferred = in.readByte() != 0;
        this.releaseDate = in.readString();
        this.physicalFulfilment = in.readParcelable(PhysicalFulfilment.CREATOR.getClass().getClassLoader());
        this.availability = (Availability) in.readSerializable();
    }

    public static final Creator<OfferModel> CREATOR = new Creator<OfferModel>() {
        @Override
        public OfferModel createFromParcel(Parcel source) {
            return new OfferModel(source);
        }

        @Override
        public OfferModel[] newArray(int size) {
            return new OfferModel[size];
        }
    };

    /**
     * Two offers are equal when their ModelBase ids match, and price, type and every other field
     * are ignored. TextUtils.equals also treats two null ids as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals a plain OfferModel.
        if (o == null || getClass() != o.getClass()) return false;

        OfferModel that = (OfferModel) o;

        return TextUtils.equals(this.getId(), that.getId());
    }
}
