/*
 * Carries a payment response's content object alongside the base response fields, and lets Android
 * pass it between components as a Parcelable. Jackson fills the private content field through its
 * @JsonProperty annotation. The parcel form writes the base fields first and then the content, and
 * the protected constructor reads them back in that same order.
 */
package com.welravel.skystore.models.user.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ResponseDtoBase;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PaymentResponseDto extends ResponseDtoBase implements Parcelable {
    @JsonProperty
    private PaymentResponseContent content;

    public PaymentResponseContent getContent() {
        return content;
    }

    private PaymentResponseDto() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.content, flags);
    }

    protected PaymentResponseDto(Parcel in) {
        super(in);
        // Reads the nested parcelable with this class's loader, and must stay after super(in) so
        // that it matches the write order.
        this.content = in.readParcelable(getClass().getClassLoader());
    }

    public static final Creator<PaymentResponseDto> CREATOR = new Creator<PaymentResponseDto>() {
        @Override
        public PaymentResponseDto createFromParcel(Parcel source) {
            return new PaymentResponseDto(source);
        }

        @Override
        public PaymentResponseDto[] newArray(int size) {
            return new PaymentResponseDto[size];
        }
    };
}
