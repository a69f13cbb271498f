/*
 * Wraps a single FavoriteAssetContent as the content of a ResponseDtoBase response. Parcelling
 * writes the base fields first and then the nested content as a Parcelable, and the Parcel
 * constructor reads them back in the same order.
 */
package com.welravel.skystore.models.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ResponseDtoBase;

public class FavoriteAssetDto extends ResponseDtoBase implements Parcelable {

    private FavoriteAssetContent content;

    protected FavoriteAssetDto() {
    }

    public FavoriteAssetContent getContent() {
        return content;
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

    protected FavoriteAssetDto(Parcel in) {
        super(in);
        // readParcelable needs a class loader to find the nested object's CREATOR. A null content
        // written by writeParcelable comes back as null.
        this.content = in.readParcelable(getClass().getClassLoader());
    }

    public static final Creator<FavoriteAssetDto> CREATOR = new Creator<FavoriteAssetDto>() {
        @Override
        public FavoriteAssetDto createFromParcel(Parcel source) {
            return new FavoriteAssetDto(source);
        }

        @Override
        public FavoriteAssetDto[] newArray(int size) {
            return new FavoriteAssetDto[size];
        }
    };
}
