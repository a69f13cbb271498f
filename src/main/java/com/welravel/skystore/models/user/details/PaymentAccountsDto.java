/*
 * Response wrapper whose payload is a PaymentAccountModel, filled by Jackson through the private
 * constructor. Parceling writes only the nested model, and the reading constructor rebuilds it
 * with the model's class loader; a null content round-trips as null.
 */
package com.welravel.skystore.models.user.details;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ResponseDtoBase;

public class PaymentAccountsDto extends ResponseDtoBase implements Parcelable {

    /**
     * Holds the whole payload; callers reach the links and accounts through this model.
     */
    private PaymentAccountModel content;

    // For jackson
    @SuppressWarnings("UnusedDeclaration")
    private PaymentAccountsDto() {
    }

    public PaymentAccountModel getContent() {
        return content;
    }

    protected PaymentAccountsDto(Parcel in) {
        // Only content is read here, matching writeToParcel; state in ResponseDtoBase is not part
        // of this parcel.
        content = in.readParcelable(PaymentAccountModel.CREATOR.getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(content, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentAccountsDto> CREATOR = new Creator<PaymentAccountsDto>() {
        @Override
        public PaymentAccountsDto createFromParcel(Parcel in) {
            return new PaymentAccountsDto(in);
        }

        @Override
        public PaymentAccountsDto[] newArray(int size) {
            return new PaymentAccountsDto[size];
        }
    };
}
