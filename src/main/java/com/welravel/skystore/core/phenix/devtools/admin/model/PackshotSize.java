/*
 * A named pair of sizes for one packshot slot, one for tablets and one for phones. ConfigUI
 * matches the name against PackshotType and then picks a side by screen size. In a Parcel the
 * fields travel as name, tablet, phone, in that order.
 */
package com.welravel.skystore.core.phenix.devtools.admin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class PackshotSize implements Parcelable{

    /**
     * Must equal a PackshotType constant name exactly, since ConfigUI compares them with equals.
     */
    private String name;
    private Size tablet;
    private Size phone;

    public String getName() {
        return name;
    }

    public Size getTablet() {
        return tablet;
    }


    public Size getPhone() {
        return phone;
    }

    public PackshotSize() {
    }

    protected PackshotSize(Parcel in) {
        name = in.readString();
        // Tablet is read before phone, mirroring writeToParcel. Swapping either side would swap
        // the two device sizes.
        tablet = in.readParcelable(Size.class.getClassLoader());
        phone = in.readParcelable(Size.class.getClassLoader());
    }

    public static final Creator<PackshotSize> CREATOR = new Creator<PackshotSize>() {
        @Override
        public PackshotSize createFromParcel(Parcel in) {
            return new PackshotSize(in);
        }

        @Override
        public PackshotSize[] newArray(int size) {
            return new PackshotSize[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(tablet, flags);
        dest.writeParcelable(phone, flags);
    }

}
