/*
 * Wraps a UserInfoContent as a response body on top of ResponseDtoBase. It travels through a
 * Parcel by writing the base state first and the content after it.
 */
package com.welravel.skystore.models.user.details;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ResponseDtoBase;

public class UserInfoDto extends ResponseDtoBase {
    private UserInfoContent content;

    public UserInfoContent getContent() {
        return content;
    }

    /* Used for serialization */
    @SuppressWarnings("UnusedDeclaration")
    private UserInfoDto() {}

    protected UserInfoDto(Parcel in) {
        super(in);
        // If content was written as null, readParcelable returns null here, and getContent then
        // returns null as well.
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

    public static final Parcelable.Creator<UserInfoDto> CREATOR = new Parcelable.Creator<UserInfoDto>() {
        @Override
        public UserInfoDto createFromParcel(Parcel in) {
            return new UserInfoDto(in);
        }

        @Override
        public UserInfoDto[] newArray(int size) {
            return new UserInfoDto[size];
        }
    };
}
