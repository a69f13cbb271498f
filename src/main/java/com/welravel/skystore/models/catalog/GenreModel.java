/*
 * Describes a genre by key, label and slug on top of ModelBase, and can be parcelled.
 * writeToParcel and the Parcel constructor both handle the base fields first and then key, label
 * and slug in that order, so a change to one must be mirrored in the other.
 */
package com.welravel.skystore.models.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ModelBase;

public class GenreModel extends ModelBase implements Parcelable {
    private String key, label, slug;

    public String getLabel() {
        return label;
    }

    public String getSlug() {
        return slug;
    }

    public String getKey() {
        return key;
    }

    public GenreModel() {
    }

    protected GenreModel(Parcel in) {
        super(in);
        this.key = in.readString();
        this.label = in.readString();
        this.slug = in.readString();
    }

    @Override
    public String toString() {
        // Returns the raw label without sanitizing, so string conversion of a genre with no label
        // yields null.
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.key);
        dest.writeString(this.label);
        dest.writeString(this.slug);
    }

    public static final Creator<GenreModel> CREATOR = new Creator<GenreModel>() {
        @Override
        public GenreModel createFromParcel(Parcel source) {
            return new GenreModel(source);
        }

        @Override
        public GenreModel[] newArray(int size) {
            return new GenreModel[size];
        }
    };
}
