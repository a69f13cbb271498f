/*
 * Holds one asset's favourite state, filled from JSON by Jackson and passed between Android
 * components as a Parcelable. The superclass writes the ModelBase fields first. The asset id and
 * flag follow, and the Parcel constructor reads them back in that same order, so the two methods
 * must change together. The link used to change the favourite is looked up among the inherited
 * links by its rel type.
 */
package com.welravel.skystore.models.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.ModelBase;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class FavoriteAssetContent extends ModelBase implements Parcelable {

    @JsonProperty
    private String assetId;

    @JsonProperty
    private boolean isFavorite;

    @JsonGetter
    public String getAssetId() {
        return assetId;
    }

    @JsonGetter
    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * JsonIgnore keeps this derived link out of the serialized JSON. It searches the links held by
     * ModelBase for the favorite rel type.
     */
    @JsonIgnore
    public Optional<HypermediaLink> getFavoritePUTLink() {
        return HypermediaLink.findWithRelType(getLinks(), RelType.favorite);
    }

    protected FavoriteAssetContent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.assetId);
        // The flag is written as a single byte, 1 or 0. The reader treats any non-zero byte as
        // true.
        dest.writeByte((byte) (this.isFavorite ? 1 : 0));
    }

    protected FavoriteAssetContent(Parcel in) {
        super(in);
        this.assetId = in.readString();
        this.isFavorite = in.readByte() != 0;
    }

    public static final Creator<FavoriteAssetContent> CREATOR = new Creator<FavoriteAssetContent>() {
        @Override
        public FavoriteAssetContent createFromParcel(Parcel source) {
            return new FavoriteAssetContent(source);
        }

        @Override
        public FavoriteAssetContent[] newArray(int size) {
            return new FavoriteAssetContent[size];
        }
    };
}
