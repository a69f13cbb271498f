/*
 * Wraps one NavigationContent tree as the content of a response DTO. The DTO is built by
 * reflection from JSON and passed between components as a Parcelable, with the base class's fields
 * going into the parcel before the content.
 */
package com.welravel.skystore.models.platform.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ResponseDtoBase;

public class NavigationDto extends ResponseDtoBase implements Parcelable {

    private NavigationContent content;

    private NavigationDto() {
        // For JSON creation via Reflection
    }

    public NavigationContent getContent() {
        return this.content;
    }

    protected NavigationDto(Parcel in) {
        super(in);
        // The class loader is taken from the anonymous CREATOR class, which lives in the same
        // loader as NavigationContent, so readParcelable can resolve that type. A null content
        // written by writeParcelable reads back as null.
        content = in.readParcelable(NavigationContent.CREATOR.getClass().getClassLoader());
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

    public static final Creator<NavigationDto> CREATOR = new Creator<NavigationDto>() {
        @Override
        public NavigationDto createFromParcel(Parcel in) {
            return new NavigationDto(in);
        }

        @Override
        public NavigationDto[] newArray(int size) {
            return new NavigationDto[size];
        }
    };
}
