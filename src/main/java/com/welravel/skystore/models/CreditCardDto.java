/*
 * Response object that carries one hypermedia link as its content and can be written to and
 * rebuilt from an Android Parcel. The parcel constructor and writeToParcel both handle the
 * superclass's fields first and the link after them, so the two must keep that order.
 */
package com.welravel.skystore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditCardDto extends ResponseDtoBase implements Parcelable
{
    private HypermediaLink content;

    protected CreditCardDto()
    {
    }

    // Parcel implementation -----------------------------------------------------------------------------------------
    protected CreditCardDto( Parcel in )
    {
        super( in );
        // A null link written by writeParcelable reads back as null here.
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

    public static final Creator<CreditCardDto> CREATOR = new Creator<CreditCardDto>()
    {
        @Override
        public CreditCardDto createFromParcel( Parcel source )
        {
            return new CreditCardDto( source );
        }

        @Override
        public CreditCardDto[] newArray( int size )
        {
            return new CreditCardDto[size];
        }
    };

    public HypermediaLink getContent()
    {
        return content;
    }
}
