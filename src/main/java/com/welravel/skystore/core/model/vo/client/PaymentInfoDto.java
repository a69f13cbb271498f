/*
 * Response wrapper that adds a PaymentInfoModel content to the fields handled by ResponseDtoBase,
 * and carries both across a Parcel through CREATOR.
 */
package com.welravel.skystore.core.model.vo.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ResponseDtoBase;

public class PaymentInfoDto extends ResponseDtoBase implements Parcelable {

    private PaymentInfoModel content;

    public PaymentInfoModel getContent() {
        return content;
    }

    protected PaymentInfoDto() {
    }

    protected PaymentInfoDto(Parcel in) {
        // Superclass fields are read first, matching writeToParcel, which writes the super part
        // before content; swapping either order would misalign the parcel.
        super(in);
        content = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(content, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentInfoDto> CREATOR = new Creator<PaymentInfoDto>() {
        @Override
        public PaymentInfoDto createFromParcel(Parcel in) {
            return new PaymentInfoDto(in);
        }

        @Override
        public PaymentInfoDto[] newArray(int size) {
            return new PaymentInfoDto[size];
        }
    };
}
