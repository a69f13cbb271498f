/*
 * Response metadata made of a message, an HTTP status code, an index list and optional paging,
 * which can be parcelled. The getters shield callers from absent values: the index goes through
 * SanitizationUtils and paging is wrapped in an Optional. The fields are declared below CREATOR.
 */
package com.welravel.skystore.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.catalog.IndexEntry;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

/**
 * Provides metadata information.
 *
 */
public final class Meta implements Parcelable
{
    @SuppressWarnings("unused")
    private Meta()
    {
    }

    protected Meta( Parcel in )
    {
        // The read order must mirror writeToParcel: message, httpCode, index, paging.
        this.message = in.readString();
        this.httpCode = in.readInt();
        // writeTypedList records a null list as length -1 and createTypedArrayList turns that back
        // into null, so a null index round-trips as null.
        this.index = in.createTypedArrayList( IndexEntry.CREATOR );
        this.paging = in.readParcelable( PagingInfo.class.getClassLoader() );
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeString( this.message );
        dest.writeInt( this.httpCode );
        dest.writeTypedList( this.index );
        dest.writeParcelable( this.paging, flags );
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Meta> CREATOR = new Creator<Meta>()
    {
        @Override
        public Meta createFromParcel( Parcel source )
        {
            return new Meta( source );
        }

        @Override
        public Meta[] newArray( int size )
        {
            return new Meta[size];
        }
    };

    private String message;
    private int httpCode;

    private List<IndexEntry> index;
    private PagingInfo paging;

    public String getMessage()
    {
        return message;
    }

    public int getHttpCode()
    {
        return httpCode;
    }

    public List<IndexEntry> getIndex()
    {
        return SanitizationUtils.sanitizeList( index );
    }

    public Optional<PagingInfo> getPaging()
    {
        // An empty Optional when no paging was received.
        return Optional.<PagingInfo>fromNullable( paging );
    }
}
