/*
 * Response wrapper carrying one PaymentOptionsContent. It parcels the ResponseDtoBase state first
 * through the superclass, then the content, and the parcel constructor reads in that same order.
 */
package com.welravel.skystore.models.user.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ResponseDtoBase;

public class PaymentOptionsDto extends ResponseDtoBase implements Parcelable {

    public final static Parcelable.Creator<PaymentOptionsDto> CREATOR = new Parcelable.Creator<PaymentOptionsDto>() {
        @Override
        public PaymentOptionsDto createFromParcel(Parcel source) {
            return new PaymentOptionsDto(source);
        }

        @Override
        public PaymentOptionsDto[] newArray(int size) {
            return new PaymentOptionsDto[size];
        }
    };

    @SuppressWarnings("unused")
    private PaymentOptionsDto() {

    }

    private PaymentOptionsContent content;

    public PaymentOptionsContent getContent() {
        return content;
    }

    protected PaymentOptionsDto(Parcel in) {
        // The base class state is read first, matching super.writeToParcel running first. Swapping
        // the order on only one side would misalign every later read.
        super(in);
        // Uses this class's loader to resolve the nested content.
        this.content = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.content, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
