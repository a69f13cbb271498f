/*
 * Session state from the server: login and expiry values kept as strings, whether the user is
 * outside the locale, the current locale, and the milliseconds until the session expires. Jackson
 * fills it through the private constructor. It is passed between components as a Parcelable, and
 * the Parcel constructor reads the five fields in the order writeToParcel writes them.
 */
package com.welravel.skystore.models.user.authentication;

import android.os.Parcel;
import android.os.Parcelable;

public class UserSessionContent implements Parcelable {

    private String loggedIn;
    private String expires;
    private boolean outOfLocale;
    private String currentLocale;
    /**
     * As an int of milliseconds, this can hold at most 2,147,483,647 ms, about 24.8 days.
     */
    private int sessionExpiresInMs;

    public String getLoggedIn() {
        return loggedIn;
    }

    public String getExpires() {
        return expires;
    }

    public boolean getOutOfLocale() {
        return outOfLocale;
    }

    public String getCurrentLocale() {
        return currentLocale;
    }

    public int getSessionExpiresInMs() {
        return sessionExpiresInMs;
    }

    private UserSessionContent() {
        // For JSON creation via Reflection
    }

    protected UserSessionContent(Parcel in) {
        loggedIn = in.readString();
        expires = in.readString();
        // The boolean is stored as a single byte, 1 for true, and any non-zero byte reads back as
        // true.
        outOfLocale = in.readByte() != 0;
        currentLocale = in.readString();
        sessionExpiresInMs = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loggedIn);
        dest.writeString(expires);
        dest.writeByte((byte) (outOfLocale ? 1 : 0));
        dest.writeString(currentLocale);
        dest.writeInt(sessionExpiresInMs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserSessionContent> CREATOR = new Creator<UserSessionContent>() {
        @Override
        public UserSessionContent createFromParcel(Parcel in) {
            return new UserSessionContent(in);
        }

        @Override
        public UserSessionContent[] newArray(int size) {
            return new UserSessionContent[size];
        }
    };
}
