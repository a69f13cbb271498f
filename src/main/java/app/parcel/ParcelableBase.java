/*
 * Abstract ContentDescriber base whose describeContents is final and always returns zero.
 */
package app.parcel;

public abstract class ParcelableBase implements ContentDescriber {
    public ParcelableBase() {}

    @Override
    public final int describeContents() {
        return 0;
    }

    public ParcelableBase(int i) {}
}
