/*
 * JSON and parcel model of a user's pending actions: a first name and a list of action models. The
 * JsonProperty names "firstname" and "actions" bind JSON keys to fields with different names. Both
 * getters return the stored values as they are, without SanitizationUtils.
 */
package com.welravel.skystore.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PendingActionsContent implements Parcelable
{
    private PendingActionsContent()
    {
    }

    // Parcel implementation -----------------------------------------------------------------------------------------
    protected PendingActionsContent( Parcel in )
    {
        // The order is firstName, then pendingActions. Each action is rebuilt through
        // PendingActionsModel.CREATOR, so only what that class parcels survives the round trip.
        this.firstName = in.readString();
        this.pendingActions = in.createTypedArrayList( PendingActionsModel.CREATOR );
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeString( this.firstName );
        dest.writeTypedList( this.pendingActions );
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<PendingActionsContent> CREATOR = new Creator<PendingActionsContent>()
    {
        @Override
        public PendingActionsContent createFromParcel( Parcel source )
        {
            return new PendingActionsContent( source );
        }

        @Override
        public PendingActionsContent[] newArray( int size )
        {
            return new PendingActionsContent[size];
        }
    };

    public String getFirstName()
    {
        return firstName;
    }

    public List<PendingActionsModel> getPendingActions()
    {
        // Returned directly, so it is null when the list was absent from the JSON or parcelled as
        // null.
        return pendingActions;
    }

    @JsonProperty( "firstname" )
    private String firstName;

    @JsonProperty( "actions" )
    private List<PendingActionsModel> pendingActions;
}
