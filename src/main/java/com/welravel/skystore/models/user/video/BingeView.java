/*
 * Describes a binge-viewing prompt: a list of BingeViewTarget entries plus a position and an
 * auto-play time, both in whole seconds. In a Parcel the two ints come first and the target list
 * after them.
 */
package com.welravel.skystore.models.user.video;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class BingeView implements Parcelable {

    private List<BingeViewTarget> targets;
    private int positionInSeconds;
    private int autoPlayInSeconds;

    public List<BingeViewTarget> getTargets() {
        // Never returns null. A null list becomes an empty list, and a present list is wrapped
        // read-only so callers can't add or remove targets, though changes to the underlying list
        // still show through.
        return targets == null ? Collections.emptyList() : Collections.unmodifiableList(targets);
    }

    public int getPositionInSeconds() {
        return positionInSeconds;
    }

    public int getAutoPlayInSeconds() {
        return autoPlayInSeconds;
    }

    /**
     * Leaves autoPlayInSeconds at its default of 0.
     */
    public BingeView(final List<BingeViewTarget> targets, final int positionInSeconds) {
        this.targets = targets;
        this.positionInSeconds = positionInSeconds;
    }

    public BingeView() {
    }

    /**
     * Reads the two ints and the targets in the same order writeToParcel writes them.
     */
    protected BingeView(final Parcel in) {
        positionInSeconds = in.readInt();
        autoPlayInSeconds = in.readInt();
        targets = in.readArrayList(BingeViewTarget.class.getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(positionInSeconds);
        dest.writeInt(autoPlayInSeconds);
        // writeList records each element's class alongside it, which is why the reader passes
        // BingeViewTarget's class loader to rebuild them.
        dest.writeList(targets);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BingeView> CREATOR = new Creator<BingeView>() {
        @Override
        public BingeView createFromParcel(final Parcel in) {
            return new BingeView(in);
        }

        @Override
        public BingeView[] newArray(final int size) {
            return new BingeView[size];
        }
    };
}
