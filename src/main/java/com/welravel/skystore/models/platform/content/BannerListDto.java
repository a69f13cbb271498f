/*
 * Pairs the shared response base with a BannerListContent so the response can travel in a Parcel,
 * base data first and the content after it.
 */
package com.welravel.skystore.models.platform.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ResponseDtoBase;

public class BannerListDto extends ResponseDtoBase implements Parcelable {

    private BannerListContent content;

    public BannerListContent getContent() {
        return content;
    }

    /**
     * Apart from this private constructor, instances come only from the Parcel constructor through
     * CREATOR.
     */
    private BannerListDto() {}

    protected BannerListDto(Parcel in) {
        super(in);
        // The content class is resolved through this DTO's class loader from the name
        // writeParcelable stored, and a null content is restored as null.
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

    public static final Creator<BannerListDto> CREATOR = new Creator<BannerListDto>() {
        @Override
        public BannerListDto createFromParcel(Parcel in) {
            return new BannerListDto(in);
        }

        @Override
        public BannerListDto[] newArray(int size) {
            return new BannerListDto[size];
        }
    };
}
