/*
 * Describes the physical copy tied to an offer: its title, release date and whether it can be
 * delivered yet. Jackson fills the three annotated fields from JSON, while the getters are
 * JsonIgnore'd so they add no extra properties on serialization. The class has no parent model, so
 * parcelling covers only these three fields, written and read in the same order.
 */
package com.welravel.skystore.models.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PhysicalFulfilment implements Parcelable {

    @JsonProperty
    private String title;

    @JsonProperty
    private String releaseDate;

    @JsonProperty("isAvailableForDelivery")
    private boolean isAvailableForDelivery;

    @JsonIgnore
    public Optional<String> getTitle() {
        // An empty string counts as missing, so a title of "" yields an absent Optional just as
        // null does.
        return Optional.fromNullable(Strings.isNullOrEmpty(title) ? null : title);
    }

    @JsonIgnore
    public Optional<String> getReleaseDate() {
        return Optional.fromNullable(Strings.isNullOrEmpty(releaseDate) ? null : releaseDate);
    }

    @JsonIgnore
    public boolean isAvailableForDelivery() {
        // When a fulfilment is present, OfferModel treats false here as an early digital release.
        return isAvailableForDelivery;
    }

    protected PhysicalFulfilment() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.releaseDate);
        dest.writeByte((byte) (this.isAvailableForDelivery ? 1 : 0));
    }

    protected PhysicalFulfilment(Parcel in) {
        this.title = in.readString();
        this.releaseDate = in.readString();
        this.isAvailableForDelivery = in.readByte() != 0;
    }

    public static final Creator<PhysicalFulfilment> CREATOR = new Creator<PhysicalFulfilment>() {
        @Override
        public PhysicalFulfilment createFromParcel(Parcel source) {
            return new PhysicalFulfilment(source);
        }

        @Override
        public PhysicalFulfilment[] newArray(int size) {
            return new PhysicalFulfilment[size];
        }
    };
}
