/*
 * Holds the name of one Conviva element to hide and makes it parcelable. writeToParcel writes only
 * the name, and CREATOR rebuilds an instance by reading that string back in the Parcel
 * constructor.
 */
package com.welravel.skystore.core.phenix.devtools.admin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Conviva element that an environment leaves out, by name.
 */
public class ConvivaHiddenElements implements Parcelable {

    private String name;

    /**
     * Leaves the name null; a parcel then carries a null string, and readString gives it back as
     * null.
     */
    public ConvivaHiddenElements() {
    }

    protected ConvivaHiddenElements(Parcel in) {
        name = in.readString();
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    public static final Creator<ConvivaHiddenElements> CREATOR = new Creator<ConvivaHiddenElements>() {
        @Override
        public ConvivaHiddenElements createFromParcel(Parcel in) {
            return new ConvivaHiddenElements(in);
        }

        @Override
        public ConvivaHiddenElements[] newArray(int size) {
            return new ConvivaHiddenElements[size];
        }
    };
}
