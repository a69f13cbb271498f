/*
 * Parcelable holder for an optional Sort, which HypermediaLink keeps as its href variables. The
 * sort is its only parcelled field, and the getter never returns null.
 */
package com.welravel.skystore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class HrefVars implements Parcelable
{
    private Sort sort;

    public HrefVars()
    {
    }

    public HrefVars( Sort sort )
    {
        this.sort = sort;
    }

    // Parcel implementation -----------------------------------------------------------------------------------------
    protected HrefVars( Parcel in )
    {
        this.sort = in.readParcelable( Sort.class.getClassLoader() );
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeParcelable( this.sort, flags );
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<HrefVars> CREATOR = new Creator<HrefVars>()
    {
        @Override
        public HrefVars createFromParcel( Parcel source )
        {
            return new HrefVars( source );
        }

        @Override
        public HrefVars[] newArray( int size )
        {
            return new HrefVars[size];
        }
    };

    public Sort getSort()
    {
        // With no sort held, each call returns a new empty Sort that is not stored, so changes to
        // it are lost and two calls give different objects.
        if ( sort == null )
        {
            return new Sort();
        }

        return sort;
    }
}
