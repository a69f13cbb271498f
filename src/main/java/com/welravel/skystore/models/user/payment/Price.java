/*
 * Holds display values for a price: total, previous and discount strings, promo and campaign
 * flags, and several narrative texts, exposed only through getters. The parcel layout is a fixed
 * sequence of three strings, two flag bytes and five strings, so the writer and the protected
 * constructor must list the fields in the same order.
 */
package com.welravel.skystore.models.user.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Price implements Parcelable {

    private String totalPrice;
    private String previousPrice;
    private String discountValue;
    private boolean promoCodeApplied;

    @JsonProperty
    private boolean isInCampaign;

    @JsonProperty
    private String campaignCode;

    private String narrative;
    private String shortNarrative;
    private String mediumNarrative;
    private String promoCodeNarrative;

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getPreviousPrice() {
        return previousPrice;
    }

    public String getDiscountValue() {
        return discountValue;
    }

    public boolean isPromoCodeApplied() {
        return promoCodeApplied;
    }

    @JsonGetter
    public boolean isInCampaign() {
        return isInCampaign;
    }

    @JsonGetter
    public String getCampaignCode() {
        return campaignCode;
    }

    public String getNarrative() {
        return narrative;
    }

    public String getShortNarrative() {
        return shortNarrative;
    }

    public String getMediumNarrative() {
        return mediumNarrative;
    }

    public String getPromoCodeNarrative() {
        return promoCodeNarrative;
    }

    /**
     * Private and empty, so instances come only from reflection-based deserialization or from
     * CREATOR.
     */
    private Price() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.totalPrice);
        dest.writeString(this.previousPrice);
        dest.writeString(this.discountValue);
        // Each boolean travels as one byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.promoCodeApplied ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isInCampaign ? (byte) 1 : (byte) 0);
        dest.writeString(this.narrative);
        dest.writeString(this.shortNarrative);
        dest.writeString(this.mediumNarrative);
        dest.writeString(this.promoCodeNarrative);
        // campaignCode is written last, after the narratives rather than beside isInCampaign, and
        // the constructor reads it last too. Moving either line alone would shift every string
        // that follows it.
        dest.writeString(this.campaignCode);
    }

    protected Price(Parcel in) {
        this.totalPrice = in.readString();
        this.previousPrice = in.readString();
        this.discountValue = in.readString();
        this.promoCodeApplied = in.readByte() != 0;
        this.isInCampaign = in.readByte() != 0;
        this.narrative = in.readString();
        this.shortNarrative = in.readString();
        this.mediumNarrative = in.readString();
        this.promoCodeNarrative = in.readString();
        this.campaignCode = in.readString();
    }

    /**
     * Lets Parcel rebuild a Price from its stream or allocate a typed array of the requested size.
     */
    public static final Creator<Price> CREATOR = new Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel source) {
            return new Price(source);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };
}
