/*
 * Carries a country's key and label between screens as a Parcelable: the parcel constructor reads
 * the base fields, then key, then label, the same order writeToParcel writes them.
 */
package com.welravel.skystore.models.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ModelBase;

/**
 * A country of production of a title, with key and label like a genre.
 */
public class Country extends ModelBase implements Parcelable {
    private String key, label;

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public Country() {
    }

    protected Country(Parcel in) {
        // The base fields come first because writeToParcel writes them first; reading in any other
        // order would shift key and label.
        super(in);
        this.key = in.readString();
        this.label = in.readString();
    }

    @Override
    public String toString() {
        // Views that show items through toString show the label here, which may be null.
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
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel source) {
            return new Country(source);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
