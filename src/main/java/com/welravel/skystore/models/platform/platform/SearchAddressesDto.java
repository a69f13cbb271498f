/*
 * Response DTO whose content is a list of AddressInfo entries, passed between components as a
 * Parcelable. The base class's fields are parcelled first and the typed list after them, and the
 * Parcel constructor reads them back in that order. The getter runs the list through
 * SanitizationUtils instead of returning the field.
 */
package com.welravel.skystore.models.platform.platform;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ResponseDtoBase;
import com.welravel.skystore.models.SanitizationUtils;
import com.welravel.skystore.models.user.details.AddressInfo;

import java.util.List;

public class SearchAddressesDto extends ResponseDtoBase implements Parcelable {
    protected List<AddressInfo> content;

    public List<AddressInfo> getContent() {
        return SanitizationUtils.sanitizeList(content);
    }

    private SearchAddressesDto() {
    }

    protected SearchAddressesDto(Parcel in) {
        super(in);
        // createTypedArrayList rebuilds each entry through AddressInfo.CREATOR. This matches
        // writeTypedList in writeToParcel, which stores no class name for each entry.
        content = in.createTypedArrayList(AddressInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchAddressesDto> CREATOR = new Creator<SearchAddressesDto>() {
        @Override
        public SearchAddressesDto createFromParcel(Parcel in) {
            return new SearchAddressesDto(in);
        }

        @Override
        public SearchAddressesDto[] newArray(int size) {
            return new SearchAddressesDto[size];
        }
    };
}
