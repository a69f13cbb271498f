/*
 * Top-level wrapper around one BootContentModel. Unlike the other models it has no base class, so
 * its Parcel form is just the nested content.
 */
package com.welravel.skystore.models.platform.content;

import android.os.Parcel;
import android.os.Parcelable;

public class BootModel implements Parcelable {

    private BootContentModel content;

    private BootModel() {
    }

    public BootModel(Parcel in){
        // The content class is loaded through BootModel's class loader from the name written by
        // writeParcelable, and null content comes back as null.
        content = in.readParcelable(getClass().getClassLoader());
    }

    public BootContentModel getContent() {
        return content;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(content, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BootModel> CREATOR = new Creator<BootModel>() {
        @Override
        public BootModel createFromParcel(Parcel source) {
            return new BootModel(source);
        }

        @Override
        public BootModel[] newArray(int size) {
            return new BootModel[size];
        }
    };
}
