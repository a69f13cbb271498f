/*
 * Wraps an AdultPinContent inside the common response base so that it can travel through a Parcel.
 * Writing emits the base fields and then the content parcelable. The protected constructor reads
 * them back in the same order, and CREATOR exposes that constructor to Android.
 */
package com.welravel.skystore.models.user.pin;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ResponseDtoBase;
import com.welravel.skystore.models.user.details.UserInfoContent;

public class AdultPinDto extends ResponseDtoBase {
    private AdultPinContent content;

    public AdultPinContent getContent() {
        return content;
    }

    private AdultPinDto() {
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

    protected AdultPinDto(Parcel in) {
        super(in);
        // Must come after super(in) so that the base class consumes its own fields before the
        // nested content is read.
        this.content = in.readParcelable(UserInfoContent.CREATOR.getClass().getClassLoader());
    }

    public static final Parcelable.Creator<AdultPinDto> CREATOR = new Parcelable.Creator<AdultPinDto>() {
        @Override
        public AdultPinDto createFromParcel(Parcel source) {
            return new AdultPinDto(source);
        }

        @Override
        public AdultPinDto[] newArray(int size) {
            return new AdultPinDto[size];
        }
    };
}
