/*
 * Parcelable holder for Conviva settings: an enabled flag, an override URL, account, key and
 * player name. It has getters only, so values come from Jackson through the no-argument
 * constructor or from a Parcel.
 */
package com.welravel.skystore.core.phenix.devtools.admin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Conviva implements Parcelable {

    private boolean enabled;
    private String overrideUrl;
    private String account;
    private String key;
    private String playerName;

    public Conviva() {
    }

    protected Conviva(Parcel in) {
        // The flag travels as one byte: true is written as 1, false as 0, and any non-zero byte
        // reads back as true.
        enabled = in.readByte() != 0;
        overrideUrl = in.readString();
        account = in.readString();
        key = in.readString();
        playerName = in.readString();
    }

    /**
     * The write order must match the Parcel constructor's read order field for field. Otherwise
     * the strings land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(overrideUrl);
        dest.writeString(account);
        dest.writeString(key);
        dest.writeString(playerName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getOverrideUrl() {
        return overrideUrl;
    }

    public String getAccount() {
        return account;
    }

    public String getKey() {
        return key;
    }

    public String getPlayerName() {
        return playerName;
    }

    public static final Creator<Conviva> CREATOR = new Creator<Conviva>() {
        @Override
        public Conviva createFromParcel(Parcel in) {
            return new Conviva(in);
        }

        @Override
        public Conviva[] newArray(int size) {
            return new Conviva[size];
        }
    };
}
