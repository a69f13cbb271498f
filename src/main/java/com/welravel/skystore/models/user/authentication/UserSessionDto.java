/*
 * Response DTO wrapping one UserSessionContent, with the base class's fields parcelled before the
 * content.
 */
package com.welravel.skystore.models.user.authentication;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ResponseDtoBase;

public class UserSessionDto extends ResponseDtoBase implements Parcelable {

    private UserSessionContent content;

    private UserSessionDto() {
        // For JSON creation via Reflection
    }

    public UserSessionContent getContent() {
        return content;
    }

    protected UserSessionDto(Parcel in) {
        super(in);
        // The loader comes from this object's runtime class, and it must be able to load
        // UserSessionContent for readParcelable to rebuild it. A null content reads back as null.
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

    public static final Creator<UserSessionDto> CREATOR = new Creator<UserSessionDto>() {
        @Override
        public UserSessionDto createFromParcel(Parcel in) {
            return new UserSessionDto(in);
        }

        @Override
        public UserSessionDto[] newArray(int size) {
            return new UserSessionDto[size];
        }
    };

}
