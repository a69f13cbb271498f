/*
 * Response wrapper that adds one VideoDetailModel payload to the base response fields. It carries
 * both across a Parcel, with the base part first and the nested content after it.
 */
package com.welravel.skystore.models.user.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ResponseDtoBase;

public class VideoDetailDto extends ResponseDtoBase implements Parcelable {

    public static final Creator<VideoDetailDto> CREATOR = new Creator<VideoDetailDto>() {
        @Override
        public VideoDetailDto createFromParcel(final Parcel in) {
            return new VideoDetailDto(in);
        }

        @Override
        public VideoDetailDto[] newArray(final int size) {
            return new VideoDetailDto[size];
        }
    };

    public VideoDetailModel getContent() {
        return content;
    }

    private VideoDetailModel content;

    private VideoDetailDto() {
        // This is empty
    }

    protected VideoDetailDto(final Parcel in) {
        super(in);
        // Must run after super(in) because the base fields come before the content in the parcel.
        // The class loader lets readParcelable load the nested object's class by the name stored
        // in the parcel.
        this.content = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.content, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
