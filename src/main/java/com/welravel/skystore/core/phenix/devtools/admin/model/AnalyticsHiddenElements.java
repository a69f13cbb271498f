/*
 * Carries the name of one analytics element to hide and can pass through a Parcel. writeToParcel
 * writes the name, and CREATOR rebuilds an instance through the Parcel constructor, which reads
 * that string back.
 */
package com.welravel.skystore.core.phenix.devtools.admin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An analytics element that an environment leaves out, by name.
 */
public class AnalyticsHiddenElements implements Parcelable {

    private String name;

    public AnalyticsHiddenElements() {
    }

    /**
     * Must read in the same order that writeToParcel writes; with a single string, that is just
     * the name.
     */
    protected AnalyticsHiddenElements(Parcel in) {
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

    public static final Creator<AnalyticsHiddenElements> CREATOR = new Creator<AnalyticsHiddenElements>() {
        @Override
        public AnalyticsHiddenElements createFromParcel(Parcel in) {
            return new AnalyticsHiddenElements(in);
        }

        @Override
        public AnalyticsHiddenElements[] newArray(int size) {
            return new AnalyticsHiddenElements[size];
        }
    };
}
