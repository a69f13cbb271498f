/*
 * Describes one banner: an optional asset, a list id, two text lines, an asset title and
 * hypermedia links. Getters wrap nullable references in Optional or pass strings and the link list
 * through SanitizationUtils. Three lookups pick a link out of the list by its relation type. The
 * Parcel constructor reads fields in the same order writeToParcel writes them, after the base
 * class data.
 */
package com.welravel.skystore.models.platform.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.ModelBase;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.SanitizationUtils;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.support.arrow.collections.Iterables;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

public class BannerModel extends ModelBase implements Parcelable {

    private AssetDetailModel asset;
    private String bannerListId;
    private String textLine1;
    private String textLine2;
    private String assetTitle;
    private List<HypermediaLink> links;

    /**
     * Optional.fromNullable turns a missing asset into an absent value instead of returning null.
     */
    public Optional<AssetDetailModel> getAsset() {
        return Optional.fromNullable(asset);
    }

    public Optional<String> getBannerListId() {
        return Optional.fromNullable(bannerListId);
    }

    public String getTextLine1() {
        return SanitizationUtils.sanitizeString(textLine1);
    }

    public String getTextLine2() {
        return SanitizationUtils.sanitizeString(textLine2);
    }

    public String getAssetTitle() {
        return SanitizationUtils.sanitizeString(assetTitle);
    }

    @Override
    public List<HypermediaLink> getLinks() {
        return SanitizationUtils.sanitizeList(links);
    }

    /**
     * Searches the sanitized list from getLinks through HypermediaLink.findWithRelType, whereas
     * the two lookups below read the raw field.
     */
    public Optional<HypermediaLink> getAssetLink() {
        return HypermediaLink.findWithRelType(getLinks(), RelType.Asset);
    }

    /**
     * With no link list the result is absent. Otherwise a link matches when its rel equals the
     * Image type's string form, ignoring case, so variants that differ only in letter case also
     * match.
     */
    public Optional<HypermediaLink> getImageLink() {
        if (links != null) {
            return Iterables.tryFind(links, (link) -> link.getRel().equalsIgnoreCase(RelType.Image.toString()));
        }
        return Optional.absent();
    }

    /**
     * Runs the same search as getImageLink, but for the Asset relation type, again on the raw
     * field rather than on getLinks.
     */
    public Optional<HypermediaLink> getEndpointLink() {
        if (links != null) {
            return Iterables.tryFind(links, (link) -> link.getRel().equalsIgnoreCase(RelType.Asset.toString()));
        }
        return Optional.absent();
    }

    private BannerModel() {}

    protected BannerModel(Parcel in) {
        super(in);
        // The nested asset's class is resolved through AssetDetailModel's class loader.
        asset = in.readParcelable(AssetDetailModel.class.getClassLoader());
        bannerListId = in.readString();
        textLine1 = in.readString();
        textLine2 = in.readString();
        assetTitle = in.readString();
        links = in.createTypedArrayList(HypermediaLink.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(asset, flags);
        dest.writeString(bannerListId);
        dest.writeString(textLine1);
        dest.writeString(textLine2);
        dest.writeString(assetTitle);
        dest.writeTypedList(links);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BannerModel> CREATOR = new Creator<BannerModel>() {
        @Override
        public BannerModel createFromParcel(Parcel in) {
            return new BannerModel(in);
        }

        @Override
        public BannerModel[] newArray(int size) {
            return new BannerModel[size];
        }
    };
}
