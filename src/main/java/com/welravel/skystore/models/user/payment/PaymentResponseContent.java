/*
 * Holds a payment response: the provider name, whether authorization is required, and links.
 * Jackson binds the annotated fields and getters, and Parcelable carries them between components.
 * tryGetPayment3DSecureLink returns the link whose relation is RelType.External, or an empty
 * Optional when none matches.
 */
package com.welravel.skystore.models.user.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PaymentResponseContent implements Parcelable {
    public final static Parcelable.Creator<PaymentResponseContent> CREATOR = new Parcelable.Creator<PaymentResponseContent>() {
        @Override
        public PaymentResponseContent createFromParcel(Parcel source) {
            return new PaymentResponseContent(source);
        }

        @Override
        public PaymentResponseContent[] newArray(int size) {
            return new PaymentResponseContent[size];
        }
    };

    @JsonProperty
    private String provider;

    @JsonProperty
    private boolean requiresAuthorization;

    @JsonProperty
    private List<HypermediaLink> links;

    private PaymentResponseContent() {
    }

    @JsonGetter
    public String getProvider() {
        return provider;
    }

    @JsonGetter
    public boolean isRequiresAuthorization() {
        return requiresAuthorization;
    }

    @JsonGetter
    public List<HypermediaLink> getLinks() {
        return links;
    }

    public Optional<HypermediaLink> tryGetPayment3DSecureLink() {
        return HypermediaLink.findWithRelType(links, RelType.External);
    }

    /**
     * Reads the provider, then the authorization byte (non-zero means true), then the links, in
     * writeToParcel's order.
     */
    protected PaymentResponseContent(Parcel in) {
        this.provider = in.readString();
        this.requiresAuthorization = in.readByte() != 0;
        this.links = in.createTypedArrayList(HypermediaLink.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.provider);
        // The boolean is stored as one byte, 1 or 0.
        dest.writeByte(this.requiresAuthorization ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.links);
    }
}
