/*
 * Models a tree of entitled content: each node has an asset, an optional video, an optional resume
 * node, child nodes in contents, and hypermedia links. The static getById and getParentById walk
 * such a tree depth first by asset id, and getLastPlayedId reads the id from the resume node. The
 * same recursive shape goes through Parcel, where resume and each child are written and rebuilt
 * with this class's own CREATOR.
 */
package com.welravel.skystore.models.user.entitlement;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.SanitizationUtils;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.user.video.VideoDetailSub;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@SuppressWarnings("SameReturnValue")
public class EntitlementContent implements Parcelable {

    private AssetDetailModel asset;
    @JsonProperty private VideoDetailSub video;
    @JsonProperty private EntitlementContent resume;
    private List<EntitlementContent> contents;
    protected List<HypermediaLink> links;

    //Getters

    public AssetDetailModel getAsset() {
        return asset;
    }

    @JsonIgnore
    public Optional<VideoDetailSub> getVideo() {
        return Optional.fromNullable(video);
    }


    @JsonIgnore
    public Optional<EntitlementContent> getResume() {
        return Optional.fromNullable(resume);
    }

    public List<EntitlementContent> getContents() {
        return SanitizationUtils.sanitizeList(contents);
    }

    public List<HypermediaLink> getLinks() {
        return SanitizationUtils.sanitizeList(links);
    }


    protected EntitlementContent() {
    }

    @JsonIgnore
    public AssetType getContainingAssetType() {
        // Returns null when there is no asset or when its type is absent; otherwise it returns the
        // asset's type.
        return getAsset() != null && getAsset().getAssetType().isPresent() ? getAsset().getAssetType().get() : null;
    }

    @JsonIgnore
    public static EntitlementContent getById(List<EntitlementContent> contentList, String assetIdToLookFor){
        // Depth-first and pre-order: a node is tested before its children, and the first match
        // wins. Matching ignores case, so assetIdToLookFor must be non-null. Example: for [A with
        // child B with child C], id "c" returns C after A and B are checked.
        for(EntitlementContent content : contentList){

            //check the element
            if(content.getAsset() != null && assetIdToLookFor.equalsIgnoreCase(content.getAsset().getId())){
                return content;
            }

            //check the sub elements
            EntitlementContent subItem = getById(content.getContents(), assetIdToLookFor);
            if(subItem != null){
                return subItem;
            }

        }
        return null;
    }


    @JsonIgnore
    public static EntitlementContent getParentById(List<EntitlementContent> contentList, String parentIdToLookFor){
        // Returns the top-level entry of contentList that is the id or contains it at any depth.
        // For [A with child B with child C], both "b" and "c" give A, not B.
        for(EntitlementContent content : contentList){

            if(content != null){

                //check if is the parent
                if(content.getAsset() != null && parentIdToLookFor.equalsIgnoreCase(content.getAsset().getId())){
                    return content;
                }

                //check the sub elements
                EntitlementContent subItem = getById(content.getContents(), parentIdToLookFor);
                if(subItem != null){
                    return content;
                }
            }

        }
        return null;
    }


    @JsonIgnore
    public String getLastPlayedId() {
        // Null when there is no resume node; otherwise the id of the resume node's asset.
        return getResume().isPresent() ? getResume().get().getAsset().getId() : null;
    }


    //Parcelable implementation

    protected EntitlementContent(Parcel in) {
        // Fields are read in the order writeToParcel writes them: asset, resume, video, contents,
        // links.
        this.asset = in.readParcelable(AssetDetailModel.CREATOR.getClass().getClassLoader());
        this.resume = in.readParcelable(CREATOR.getClass().getClassLoader());
        this.video = in.readParcelable(VideoDetailSub.CREATOR.getClass().getClassLoader());
        this.contents = in.createTypedArrayList(CREATOR);
        this.links = in.createTypedArrayList(HypermediaLink.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.asset, flags);
        dest.writeParcelable(this.resume, flags);
        dest.writeParcelable(this.video, flags);
        dest.writeTypedList(this.contents);
        dest.writeTypedList(this.links);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EntitlementContent> CREATOR = new Creator<EntitlementContent>() {
        public EntitlementContent createFromParcel(Parcel source) {
            return new EntitlementContent(source);
        }

        public EntitlementContent[] newArray(int size) {
            return new EntitlementContent[size];
        }
    };
}
