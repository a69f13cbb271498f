/*
 * One startup message with a title and a body, parceled after its base class data and printable
 * through toString.
 */
package com.welravel.skystore.models.platform.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ModelBase;

public class StartupMessageModel extends ModelBase implements Parcelable {

    private String title;
    private String body;

    /**
     * Leaves both title and body null.
     */
    public StartupMessageModel() {}

    protected StartupMessageModel(Parcel in) {
        super(in);
        // Title is read before body to mirror writeToParcel. Swapping either side swaps the two
        // texts.
        title = in.readString();
        body = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(body);
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        // Null fields print as the text null. For example, title Hi with a null body gives
        // StartupMessageModel{title='Hi', body='null'}.
        return
                "StartupMessageModel{" +
                        "title='" + title + '\'' +
                        ", body='" + body + '\'' +
                        '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StartupMessageModel> CREATOR = new Creator<StartupMessageModel>() {
        @Override
        public StartupMessageModel createFromParcel(Parcel in) {
            return new StartupMessageModel(in);
        }

        @Override
        public StartupMessageModel[] newArray(int size) {
            return new StartupMessageModel[size];
        }
    };
}
