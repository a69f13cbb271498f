/*
 * A selectable choice with a label, a count, a value, a selection flag, a key and a spinner flag,
 * mapped from JSON and parcelable. Equality and hashing depend only on the label. Options with the
 * same label therefore match in sets and lists, whatever their value, count or selection.
 */
package com.welravel.skystore.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(content = JsonInclude.Include.NON_NULL)
public class Option implements Parcelable
{
    public Option()
    {
    }

    /**
     * With this constructor key stays null and showSpinner stays false.
     */
    public Option( String label, int count, String value, boolean isSelected )
    {
        this.label = label;
        this.count = count;
        this.value = value;
        this.isSelected = isSelected;
    }

    private String label;
    private int count;
    private String value;
    private boolean isSelected;
    private String key;
    private boolean showSpinner;

    // Parcel implementation -----------------------------------------------------------------------------------------
    protected Option( Parcel in )
    {
        // Five fields are parcelled in the order label, count, value, isSelected, key. showSpinner
        // is not written, so a rebuilt Option has it false.
        this.label = in.readString();
        this.count = in.readInt();
        this.value = in.readString();
        this.isSelected = in.readByte() != 0;
        this.key = in.readString();
    }

    public String getLabel()
    {
        return label;
    }

    public int getCount()
    {
        return count;
    }

    public String getValue()
    {
        return value;
    }

    public void setSelected( boolean selected )
    {
        isSelected = selected;
    }

    @JsonProperty( "isSelected" )  // needed to align with JSon field
    public boolean isSelected()
    {
        return isSelected;
    }

    public boolean showSpinner()
    {
        return showSpinner;
    }

    public void setShowSpinner( boolean showSpinner )
    {
        this.showSpinner = showSpinner;
    }

    public void setKey( String key )
    {
        this.key = key;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeString( this.label );
        dest.writeInt( this.count );
        dest.writeString( this.value );
        dest.writeByte( (byte) (this.isSelected ? 1 : 0) );
        dest.writeString( this.key );
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Option> CREATOR = new Creator<Option>()
    {
        @Override
        public Option createFromParcel( Parcel source )
        {
            return new Option( source );
        }

        @Override
        public Option[] newArray( int size )
        {
            return new Option[size];
        }
    };

    public String getKey()
    {
        return key;
    }

    @Override
    public boolean equals( Object obj )
    {
        // A null argument gives false, because instanceof is false for null.
        if ( !( obj instanceof Option ) )
        {
            return false;
        }

        Option that = (Option) obj;
        return this.label.equals( that.label ) && label.equals( that.label );
    }

    @Override
    public int hashCode()
    {
        int hash = 1;
        // The hash is 37*(37*1 + h) + h, where h is the label's hash, so equal labels always give
        // equal hashes as equals requires: h = 2 gives 37*39 + 2 = 1445.
        hash = 37 * hash + label.hashCode();
        hash = 37 * hash + label.hashCode();
        return hash;
    }
}
