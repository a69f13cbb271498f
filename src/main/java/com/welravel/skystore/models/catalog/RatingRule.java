/*
 * Holds one rating rule as three strings: the rule and the values it applies from and to. The
 * getters return the fields unchanged. Parcelling writes them in the order rule, appliedFrom,
 * appliedTo, which the Parcel constructor must match; no base fields come before them.
 */
package com.welravel.skystore.models.catalog;

import android.os.Parcel;
import android.os.Parcelable;

public class RatingRule implements Parcelable {
    private String rule;
    private String appliedFrom;
    private String appliedTo;

    public String getRule() {
        return rule;
    }

    public String getAppliedFrom() {
        return appliedFrom;
    }

    public String getAppliedTo() {
        return appliedTo;
    }

    /**
     * Public no-argument constructor that leaves all three fields null until they are filled.
     */
    public RatingRule() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.rule);
        dest.writeString(this.appliedFrom);
        dest.writeString(this.appliedTo);
    }

    protected RatingRule(Parcel in) {
        this.rule = in.readString();
        this.appliedFrom = in.readString();
        this.appliedTo = in.readString();
    }

    public static final Creator<RatingRule> CREATOR = new Creator<RatingRule>() {
        @Override
        public RatingRule createFromParcel(Parcel source) {
            return new RatingRule(source);
        }

        @Override
        public RatingRule[] newArray(int size) {
            return new RatingRule[size];
        }
    };
}
