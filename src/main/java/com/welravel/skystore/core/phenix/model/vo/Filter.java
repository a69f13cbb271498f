package com.welravel.skystore.core.phenix.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.welravel.skystore.models.Option;

import java.util.ArrayList;

/**
 * One filter group of a catalogue template: its key, label, options and whether several options
 * may be chosen. showingMore is the filtering page's own state (all options shown or the first
 * ones); the server never sends it.
 */
public class Filter implements Parcelable {
    private String key;
    private String label;
    private boolean allowMultiple;
    private ArrayList<Option> options;
    @JsonIgnore
    private boolean showingMore;

    public Filter() {
    }

    public Filter(final String key, final String label, final boolean allowMultiple, final ArrayList<Option> options) {
        this.key = key;
        this.label = label;
        this.allowMultiple = allowMultiple;
        this.options = options;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public boolean isAllowMultiple() {
        return allowMultiple;
    }

    /**
     * Never null: a group without options gives an empty list.
     */
    public ArrayList<Option> getOptions() {
        return options == null ? new ArrayList<Option>() : options;
    }

    @JsonIgnore
    public boolean isShowingMore() {
        return showingMore;
    }

    @JsonIgnore
    public void setShowingMore(boolean showingMore) {
        this.showingMore = showingMore;
    }

    protected Filter(Parcel in) {
        key = in.readString();
        label = in.readString();
        allowMultiple = in.readByte() != 0;
        options = in.createTypedArrayList(Option.CREATOR);
        showingMore = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(label);
        dest.writeByte((byte) (allowMultiple ? 1 : 0));
        dest.writeTypedList(options);
        dest.writeByte((byte) (showingMore ? 1 : 0));
    }

    public static final Creator<Filter> CREATOR = new Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel in) {
            return new Filter(in);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };
}
