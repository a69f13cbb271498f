package com.welravel.skystore.models.user.entitlement;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A span of time split into days, hours, minutes and seconds, as an entitlement's licence and
 * rental expiry come from the server. Each field carries the sign of the whole span, so a span in
 * the past has negative fields.
 */
public class DetailedPeriod implements Parcelable
{
    private int days;
    private int hours;
    private int minutes;
    private int seconds;

    public DetailedPeriod()
    {
    }

    public DetailedPeriod( int days, int hours, int minutes, int seconds )
    {
        this.days = days;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    // Parcel implementation -----------------------------------------------------------------------------------------
    protected DetailedPeriod( Parcel in )
    {
        // Read order must match writeToParcel: days, hours, minutes, seconds.
        this.days = in.readInt();
        this.hours = in.readInt();
        this.minutes = in.readInt();
        this.seconds = in.readInt();
    }

    public int getDays()
    {
        return days;
    }

    public int getHours()
    {
        return hours;
    }

    public int getMinutes()
    {
        return minutes;
    }

    public int getSeconds()
    {
        return seconds;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeInt( this.days );
        dest.writeInt( this.hours );
        dest.writeInt( this.minutes );
        dest.writeInt( this.seconds );
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<DetailedPeriod> CREATOR = new Creator<DetailedPeriod>()
    {
        @Override
        public DetailedPeriod createFromParcel( Parcel source )
        {
            return new DetailedPeriod( source );
        }

        @Override
        public DetailedPeriod[] newArray( int size )
        {
            return new DetailedPeriod[size];
        }
    };
}
