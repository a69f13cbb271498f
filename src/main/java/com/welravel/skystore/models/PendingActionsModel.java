/*
 * A single pending action, with its name, its status and whether it is mandatory or ignored, built
 * on ModelBase and parcelable. The parcel constructor and writeToParcel handle the four fields
 * declared here in one fixed order: action, status, mandatory, ignored.
 */
package com.welravel.skystore.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mapping to action array local name.
 */
public class PendingActionsModel extends ModelBase implements Parcelable
{
    private PendingActionsModel()
    {
    }

    // Parcel implementation -----------------------------------------------------------------------------------------
    protected PendingActionsModel( Parcel in )
    {
        this.action = in.readString();
        this.status = in.readString();
        // Booleans travel as single bytes, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        this.mandatory = in.readByte() != 0;
        this.ignored = in.readByte() != 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeString( this.action );
        dest.writeString( this.status );
        dest.writeByte( (byte) (this.mandatory ? 1 : 0) );
        dest.writeByte( (byte) (this.ignored ? 1 : 0) );
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getAction()
    {
        return action;
    }

    public String getStatus()
    {
        return status;
    }

    public boolean getMandatory()
    {
        return mandatory;
    }

    public boolean getIgnored()
    {
        return ignored;
    }

    /**
     * PendingActionsContent uses this CREATOR to rebuild each entry of its action list.
     */
    public static final Creator<PendingActionsModel> CREATOR = new Creator<PendingActionsModel>()
    {
        @Override
        public PendingActionsModel createFromParcel( Parcel source )
        {
            return new PendingActionsModel( source );
        }

        @Override
        public PendingActionsModel[] newArray( int size )
        {
            return new PendingActionsModel[size];
        }
    };

    private String action;
    private String status;
    private boolean mandatory;
    private boolean ignored;
}
