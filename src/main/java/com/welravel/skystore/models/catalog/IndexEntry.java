/*
 * Holds one index entry: a label, disabled and default flags, and a list of hypermedia links. It
 * does not extend ModelBase, so parcelling covers only its own four fields, in the order label,
 * disabled, isDefault, links. The label and link getters pass their values through
 * SanitizationUtils instead of returning the raw fields.
 */
package com.welravel.skystore.models.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.SanitizationUtils;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class IndexEntry implements Parcelable {

    private String label;

    @JsonProperty("disabled")
    private boolean disabled;

    @JsonProperty("isDefault")
    private boolean isDefault;

    private List<HypermediaLink> links;

    public String getLabel() {
        return SanitizationUtils.sanitizeString(label);
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public List<HypermediaLink> getLinks() {
        return SanitizationUtils.sanitizeList(links);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Private, so other code cannot build entries directly; Jackson can still use it to create
     * instances from JSON.
     */
    private IndexEntry() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeByte((byte) (this.disabled ? 1 : 0));
        dest.writeByte((byte) (this.isDefault ? 1 : 0));
        // writeTypedList writes each link through its own writeToParcel, and the reader rebuilds
        // them through HypermediaLink.CREATOR. A null list is written as a -1 count and is read
        // back as null.
        dest.writeTypedList(this.links);
    }

    protected IndexEntry(Parcel in) {
        this.label = in.readString();
        this.disabled = in.readByte() != 0;
        this.isDefault = in.readByte() != 0;
        this.links = in.createTypedArrayList(HypermediaLink.CREATOR);
    }

    public static final Parcelable.Creator<IndexEntry> CREATOR = new Parcelable.Creator<IndexEntry>() {
        @Override
        public IndexEntry createFromParcel(Parcel source) {
            return new IndexEntry(source);
        }

        @Override
        public IndexEntry[] newArray(int size) {
            return new IndexEntry[size];
        }
    };
}
