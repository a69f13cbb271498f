package app.parcel;

/**
 * Describes the kinds of special objects in a parcelled value's contents, as
 * android.os.Parcelable does: a bit mask, 0 when there are none.
 */
public interface ContentDescriber {
    int describeContents();
}
