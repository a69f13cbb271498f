/*
 * Wraps a UserPreferencesContent as a response body on top of ResponseDtoBase. It parcels the base
 * state before the content, so the Parcel constructor can read them back in the same order.
 */
package com.welravel.skystore.models.user.details;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ResponseDtoBase;

public class UserPreferencesDto extends ResponseDtoBase {
    private UserPreferencesContent content;

    public UserPreferencesContent getContent() {
        return content;
    }

    // This is just here for serialization only.
    @SuppressWarnings("UnusedDeclaration")
    private UserPreferencesDto() {
    }

    protected UserPreferencesDto(Parcel in) {
        super(in);
        // The class loader comes from UserInfoContent's CREATOR. readParcelable then creates
        // whichever class name the parcel stored, here the UserPreferencesContent that
        // writeToParcel wrote. A null content comes back null, so getContent may return null.
        content = in.readParcelable(UserInfoContent.CREATOR.getClass().getClassLoader());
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

    public static final Parcelable.Creator<UserPreferencesDto> CREATOR = new Parcelable.Creator<UserPreferencesDto>() {
        @Override
        public UserPreferencesDto createFromParcel(Parcel in) {
            return new UserPreferencesDto(in);
        }

        @Override
        public UserPreferencesDto[] newArray(int size) {
            return new UserPreferencesDto[size];
        }
    };
}
