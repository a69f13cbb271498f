/*
 * Wraps a UserAddressesContent as the content of a response, on top of the state ResponseDtoBase
 * holds. The no-argument constructor exists for serialization. Parceling writes the base state
 * before the content, so the Parcel constructor must read them in that same order.
 */
package com.welravel.skystore.models.user.details;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ResponseDtoBase;

public class UserAddressesDto extends ResponseDtoBase implements Parcelable {

    private UserAddressesContent content;

    public UserAddressesContent getContent() {
        return content;
    }

    // This is just here for serialization only.
    @SuppressWarnings("UnusedDeclaration")
    private UserAddressesDto() {
    }

    protected UserAddressesDto(Parcel in) {
        super(in);
        // A content written as null comes back as null here, so getContent can return null after a
        // parcel round trip.
        content = in.readParcelable(CREATOR.getClass().getClassLoader());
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

    public static final Creator<UserAddressesDto> CREATOR = new Creator<UserAddressesDto>() {
        @Override
        public UserAddressesDto createFromParcel(Parcel in) {
            return new UserAddressesDto(in);
        }

        @Override
        public UserAddressesDto[] newArray(int size) {
            return new UserAddressesDto[size];
        }
    };
}
