/*
 * Response body whose only payload is an EntitlementAssetsContent. That content holds the list of
 * EntitlementAsset items, and each item pairs an entitlement with its asset.
 */
package com.welravel.skystore.models.user.entitlement;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ResponseDtoBase;

@SuppressWarnings("RedundantModifiersJS")
public class EntitlementAssetsDto extends ResponseDtoBase implements Parcelable {

    private EntitlementAssetsContent content;


    //Getters

    public EntitlementAssetsContent getContent() {
        return content;
    }


    protected EntitlementAssetsDto() {
    }

    //Parcelable implementation

    protected EntitlementAssetsDto(Parcel in) {
        // Only content is parcelled; nothing from ResponseDtoBase is written or read here, so both
        // methods stay in step as long as each handles just this field.
        this.content = in.readParcelable(EntitlementAssetsContent.CREATOR.getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.content, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EntitlementAssetsDto> CREATOR = new Creator<EntitlementAssetsDto>() {
        public EntitlementAssetsDto createFromParcel(Parcel source) {
            return new EntitlementAssetsDto(source);
        }

        public EntitlementAssetsDto[] newArray(int size) {
            return new EntitlementAssetsDto[size];
        }
    };
}
