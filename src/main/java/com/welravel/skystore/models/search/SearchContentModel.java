/*
 * Search result content: the matched assets plus didYouMean and label strings. Jackson builds it
 * through the protected no-argument constructor, and it is passed between components as a
 * Parcelable. Its getters return the raw fields without sanitizing, so any of them can be null.
 */
package com.welravel.skystore.models.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

public class SearchContentModel implements Parcelable {

    private List<AssetDetailModel> assets;
    private String didYouMean;
    private String label;

    @JsonCreator
    protected SearchContentModel() {

    }

    public List<AssetDetailModel> getAssets() {
        return assets;
    }

    public String getDidYouMean() {
        return didYouMean;
    }

    public String getLabel() {
        return label;
    }



    protected SearchContentModel(Parcel in) {
        // writeList stores each element together with its class name, and readArrayList resolves
        // those names with this class's loader, so AssetDetailModel must be loadable from it. The
        // read order of assets, didYouMean and label matches writeToParcel.
        assets = in.readArrayList(getClass().getClassLoader());
        didYouMean = in.readString();
        label = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(assets);
        dest.writeString(didYouMean);
        dest.writeString(label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SearchContentModel> CREATOR = new Parcelable.Creator<SearchContentModel>() {
        @Override
        public SearchContentModel createFromParcel(Parcel in) {
            return new SearchContentModel(in);
        }

        @Override
        public SearchContentModel[] newArray(int size) {
            return new SearchContentModel[size];
        }
    };
}
