/*
 * Response wrapper for pending-actions content. Both the parcel constructor and writeToParcel
 * handle the superclass's fields first and the content after them.
 */
package com.welravel.skystore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PendingActionsDto extends ResponseDtoBase implements Parcelable
{
    private PendingActionsContent content;

    protected PendingActionsDto()
    {
    }

    // Parcel implementation -----------------------------------------------------------------------------------------
    protected PendingActionsDto( Parcel in )
    {
        super( in );
        // A null content written by writeParcelable reads back as null here.
        this.content = in.readParcelable( getClass().getClassLoader() );
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        super.writeToParcel( dest, flags );
        dest.writeParcelable( this.content, flags );
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<PendingActionsDto> CREATOR = new Creator<PendingActionsDto>()
    {
        @Override
        public PendingActionsDto createFromParcel( Parcel source )
        {
            return new PendingActionsDto( source );
        }

        @Override
        public PendingActionsDto[] newArray( int size )
        {
            return new PendingActionsDto[size];
        }
    };

    public PendingActionsContent getContent()
    {
        return content;
    }


}
