/*
 * Response wrapper that holds a single UserOptionsContent and passes it through Android parcels as
 * a nested Parcelable.
 */
package com.welravel.skystore.models.user.entitlement;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ResponseDtoBase;

public class UserOptionsDto extends ResponseDtoBase implements Parcelable {
    public final static Parcelable.Creator<UserOptionsDto> CREATOR = new Parcelable.Creator<UserOptionsDto>() {
        @Override
        public UserOptionsDto createFromParcel(Parcel source) {
            return new UserOptionsDto(source);
        }

        @Override
        public UserOptionsDto[] newArray(int size) {
            return new UserOptionsDto[size];
        }
    };

    private UserOptionsContent content;

    /**
     * Content stays null until it is filled.
     */
    protected UserOptionsDto() {
    }

    public UserOptionsContent getContent() {
        return content;
    }

    protected UserOptionsDto(Parcel in) {
        // Uses this class's loader to resolve the nested content. Only content is read here, and
        // writeToParcel writes only content, so the two stay in step.
        content = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(content, flags);
    }
}
