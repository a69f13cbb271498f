package com.welravel.skystore.models.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A country of a title's production, as listed in its details. Nothing reads its fields yet, so
 * it only travels with the title (JSON fields are ignored, nothing is parcelled).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Country implements Parcelable
{
    public Country()
    {
    }

    // Parcel implementation -----------------------------------------------------------------------------------------
    protected Country( Parcel in )
    {
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Country> CREATOR = new Creator<Country>()
    {
        @Override
        public Country createFromParcel( Parcel source )
        {
            return new Country( source );
        }

        @Override
        public Country[] newArray( int size )
        {
            return new Country[size];
        }
    };
}
