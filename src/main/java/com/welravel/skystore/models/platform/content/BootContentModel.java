/*
 * Carries boot-time data, namely an experience name, a list of feature strings and a list of
 * startup messages, with plain getters and Parcel support. Getters return the fields unwrapped and
 * do no null handling.
 */
package com.welravel.skystore.models.platform.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ModelBase;

import java.util.List;

public class BootContentModel extends ModelBase implements Parcelable {

    private String experienceName;
    private List<String> appFeatureSet;
    private List<StartupMessageModel> startupMessages;

    private BootContentModel() {
        super();
    }

    protected BootContentModel(Parcel in) {
        super(in);
        experienceName = in.readString();
        // Each list is rebuilt in the order writeToParcel wrote it: strings directly, and messages
        // through StartupMessageModel.CREATOR. A null list reads back as null.
        appFeatureSet = in.createStringArrayList();
        startupMessages = in.createTypedArrayList(StartupMessageModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(experienceName);
        dest.writeStringList(appFeatureSet);
        dest.writeTypedList(startupMessages);
    }

    public String getExperienceName() {
        return experienceName;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in this model.
     */
    public List<String> getAppFeatureSet() {
        return appFeatureSet;
    }

    public List<StartupMessageModel> getStartupMessages() {
        return startupMessages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BootContentModel> CREATOR = new Creator<BootContentModel>() {
        @Override
        public BootContentModel createFromParcel(Parcel in) {
            return new BootContentModel(in);
        }

        @Override
        public BootContentModel[] newArray(int size) {
            return new BootContentModel[size];
        }
    };
}
