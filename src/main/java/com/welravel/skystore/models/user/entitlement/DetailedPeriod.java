/*
 * Holds a period as four separate int fields. Jackson fills them from the JSON keys named on each
 * field, or the public constructor sets them, and the object travels between Android components as
 * a Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order:
 * days, hours, minutes, seconds. CREATOR is the hook Android calls to rebuild an instance from a
 * Parcel.
 */
package com.welravel.skystore.models.user.entitlement;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A period split into days, hours, minutes and seconds, as the server sends an entitlement's
 * expiry and as the app computes one. Negative fields mean the period lies in the past.
 */
public class DetailedPeriod implements Parcelable {
    @JsonProperty("days") private int days;
    @JsonProperty("hours") private int hours;
    @JsonProperty("minutes") private int minutes;
    @JsonProperty("seconds") private int seconds;

    /**
     * Leaves every field at zero until something sets it. Being private, it keeps other code on
     * the four-field constructor.
     */
    private DetailedPeriod() {
    }

    public DetailedPeriod(int days, int hours, int minutes, int seconds) {
        this.days = days;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    public int getDays() {
        return days;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    /**
     * Reads the four ints in the order writeToParcel writes them. If either order changed alone,
     * the fields would swap; for example, days would come back as hours.
     */
    protected DetailedPeriod(Parcel in) {
        days = in.readInt();
        hours = in.readInt();
        minutes = in.readInt();
        seconds = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(days);
        dest.writeInt(hours);
        dest.writeInt(minutes);
        dest.writeInt(seconds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DetailedPeriod> CREATOR = new Creator<DetailedPeriod>() {
        @Override
        public DetailedPeriod createFromParcel(Parcel in) {
            return new DetailedPeriod(in);
        }

        @Override
        public DetailedPeriod[] newArray(int size) {
            return new DetailedPeriod[size];
        }
    };
}
