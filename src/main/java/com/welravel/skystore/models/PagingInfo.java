/*
 * Read-only paging details of a response: items skipped, page size, sort order, count on this
 * page, total and related links, with parcel support. The getters pass the sort string and the
 * link list through SanitizationUtils. The numeric values are returned as stored.
 */
package com.welravel.skystore.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class PagingInfo implements Parcelable
{
    public int getSkip()
    {
        return skip;
    }

    public int getTop()
    {
        return top;
    }

    public String getSort()
    {
        return SanitizationUtils.sanitizeString( sort );
    }

    public int getCount()
    {
        return count;
    }

    public int getTotal()
    {
        return total;
    }

    public List<HypermediaLink> getLinks()
    {
        return SanitizationUtils.sanitizeList( links );
    }

    private PagingInfo()
    {
    }

    protected PagingInfo( Parcel in )
    {
        // Must mirror writeToParcel: skip, top, sort, count, total, links. An extra or missing
        // read on either side misreads every later field.
        this.skip = in.readInt();
        this.top = in.readInt();
        this.sort = in.readString();
        this.count = in.readInt();
        this.total = in.readInt();
        // A null list, written as length -1, comes back as null and then passes through
        // SanitizationUtils in getLinks.
        this.links = in.createTypedArrayList( HypermediaLink.CREATOR );
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeInt( this.skip );
        dest.writeInt( this.top );
        dest.writeString( this.sort );
        dest.writeInt( this.count );
        dest.writeInt( this.total );
        dest.writeTypedList( this.links );
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<PagingInfo> CREATOR = new Creator<PagingInfo>()
    {
        @Override
        public PagingInfo createFromParcel( Parcel source )
        {
            return new PagingInfo( source );
        }

        @Override
        public PagingInfo[] newArray( int size )
        {
            return new PagingInfo[size];
        }
    };

    private int skip;
    private int top;
    private String sort;
    private int count;
    private int total;
    private List<HypermediaLink> links;
}
