/*
 * Response holding a map from string keys to string values, parceled after the shared response
 * base data.
 */
package com.welravel.skystore.models.platform.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ResponseDtoBase;

import java.util.Map;

public class LabelContent extends ResponseDtoBase implements Parcelable {

    private Map<String, String> content;

    private LabelContent() {
        super();
    }

    public Map<String, String> getContent() {
        return content;
    }

    protected LabelContent(Parcel in) {
        super(in);
        // readHashMap rebuilds the map from the entries writeMap wrote, using the class loader of
        // CREATOR's anonymous class. The result is a raw HashMap, so its entry types are whatever
        // was written, and a null map reads back as null.
        content = in.readHashMap(LabelContent.CREATOR.getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeMap(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LabelContent> CREATOR = new Creator<LabelContent>() {
        @Override
        public LabelContent createFromParcel(Parcel source) {
            return new LabelContent(source);
        }

        @Override
        public LabelContent[] newArray(int size) {
            return new LabelContent[size];
        }
    };
}
