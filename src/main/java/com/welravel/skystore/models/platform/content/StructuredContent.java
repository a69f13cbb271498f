/*
 * Holds name, value and slug strings with getters and Parcel support. It has no base class, so its
 * Parcel form is only these three strings.
 */
package com.welravel.skystore.models.platform.content;

import android.os.Parcel;
import android.os.Parcelable;

public class StructuredContent implements Parcelable {
    private String name;
    private String value;
    private String slug;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getSlug() {
        return slug;
    }

    /**
     * Leaves all three fields null.
     */
    private StructuredContent() {

    }

    protected StructuredContent(Parcel in) {
        // The read order name, value, slug must match writeToParcel exactly. A Parcel stores
        // strings without field labels, so a mismatch silently swaps values.
        name = in.readString();
        value = in.readString();
        slug = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
        dest.writeString(slug);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StructuredContent> CREATOR = new Creator<StructuredContent>() {
        @Override
        public StructuredContent createFromParcel(Parcel in) {
            return new StructuredContent(in);
        }

        @Override
        public StructuredContent[] newArray(int size) {
            return new StructuredContent[size];
        }
    };
}
