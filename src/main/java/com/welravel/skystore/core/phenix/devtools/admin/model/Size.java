package com.welravel.skystore.core.phenix.devtools.admin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A packshot size in pixels, from the UI config.
 */
public class Size implements Parcelable {

    private int width;
    private int height;

    public Size() {
    }

    protected Size(Parcel in) {
        width = in.readInt();
        height = in.readInt();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The height that keeps this size's aspect ratio at the given width, in whole pixels (rounded
     * down, like a pixel offset); 0 when this size has no width.
     */
    public int getAspectRatioAdjustedHeightPixelOffset(int width) {
        return this.width == 0 ? 0 : (int) ((long) width * height / this.width);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<Size> CREATOR = new Creator<Size>() {
        @Override
        public Size createFromParcel(Parcel in) {
            return new Size(in);
        }

        @Override
        public Size[] newArray(int size) {
            return new Size[size];
        }
    };
}
