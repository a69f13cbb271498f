/*
 * Holds a playback options object and a list of video items, and carries both through an Android
 * Parcel after the fields written by ModelBase.
 */
package com.welravel.skystore.models.user.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ModelBase;
import com.welravel.skystore.models.SanitizationUtils;

import java.util.List;

public class VideoOptionsModel extends ModelBase implements Parcelable {
    private Options options;
    private List<VideoItemModel> videos;

    public Options getOptions() {
        return options;
    }

    public List<VideoItemModel> getVideos() {
        // Passes the field through SanitizationUtils.sanitizeList instead of returning it
        // directly, because the list can be null when a null list was written to the parcel.
        return SanitizationUtils.sanitizeList(videos);
    }

    private VideoOptionsModel() {
    }

    /**
     * Reads must follow the order used in writeToParcel: base fields first, then options, then the
     * typed list. Changing the order on only one side shifts every later read.
     */
    protected VideoOptionsModel(Parcel in) {
        super(in);

        options = in.readParcelable(Options.class.getClassLoader());
        videos = in.createTypedArrayList(VideoItemModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeParcelable(this.options, flags);
        dest.writeTypedList(videos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoOptionsModel> CREATOR = new Creator<VideoOptionsModel>() {
        public VideoOptionsModel createFromParcel(Parcel in) {
            return new VideoOptionsModel(in);
        }

        public VideoOptionsModel[] newArray(int size) {
            return new VideoOptionsModel[size];
        }
    };
}
