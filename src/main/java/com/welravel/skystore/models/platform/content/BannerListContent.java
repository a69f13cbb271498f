/*
 * Holds a list of banners for a response payload and parcels it after the base class data.
 */
package com.welravel.skystore.models.platform.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ModelBase;
import com.welravel.skystore.models.SanitizationUtils;

import java.util.List;

public class BannerListContent extends ModelBase implements Parcelable {

    private List<BannerModel> banners;

    public List<BannerModel> getBanners() {
        // The stored list passes through SanitizationUtils.sanitizeList on every call, so callers
        // get that helper's result rather than the field as read.
        return SanitizationUtils.sanitizeList(banners);
    }

    private BannerListContent() {}

    protected BannerListContent(Parcel in) {
        super(in);
        // Typed lists store no class name for each element, so every entry is rebuilt by
        // BannerModel.CREATOR. A null list written by writeTypedList reads back as null.
        banners = in.createTypedArrayList(BannerModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(banners);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BannerListContent> CREATOR = new Creator<BannerListContent>() {
        @Override
        public BannerListContent createFromParcel(Parcel in) {
            return new BannerListContent(in);
        }

        @Override
        public BannerListContent[] newArray(int size) {
            return new BannerListContent[size];
        }
    };
}
