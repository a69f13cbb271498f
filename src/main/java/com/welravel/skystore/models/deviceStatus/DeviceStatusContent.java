/*
 * Holds a device-status payload of counts, a lock flag and four date-like strings, exposed through
 * read-only getters and carried between Android components as a Parcel. The Parcel constructor and
 * writeToParcel must stay mirrored: the base class data goes first, then these nine fields in one
 * fixed order. CREATOR rebuilds an instance by calling that constructor.
 */
package com.welravel.skystore.models.deviceStatus;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ModelBase;

public class DeviceStatusContent extends ModelBase implements Parcelable {

    /**
     * No setters exist, and within this class only the Parcel constructor assigns these fields.
     */
    private int maximum;
    private int used;
    private int available;
    private int remainingDeviceChanges;
    private boolean currentIsLocked;
    private String nextFreeSlot;
    private String rootLicenseExpiry;
    private String offlineLicenseRenewalDate;
    private String nextOfflineLicenseExpiryDate;

    public int getMaximum() {
        return maximum;
    }

    public int getUsed() {
        return used;
    }

    public int getAvailable() {
        return available;
    }

    public int getRemainingDeviceChanges() {
        return remainingDeviceChanges;
    }

    public boolean isCurrentIsLocked() {
        return currentIsLocked;
    }

    public String getNextFreeSlot() {
        return nextFreeSlot;
    }

    public String getRootLicenseExpiry() {
        return rootLicenseExpiry;
    }

    public String getOfflineLicenseRenewalDate() {
        return offlineLicenseRenewalDate;
    }

    public String getNextOfflineLicenseExpiryDate() {
        return nextOfflineLicenseExpiryDate;
    }

    /**
     * Leaves every field at its default: zero counts, a false lock flag and null strings.
     */
    protected DeviceStatusContent() { super(); }

    protected DeviceStatusContent(Parcel in) {
        // Base class data is read first because writeToParcel writes it first. Reordering either
        // side shifts every later read.
        super(in);
        maximum = in.readInt();
        used = in.readInt();
        available = in.readInt();
        remainingDeviceChanges = in.readInt();
        // The flag travels as a byte, 1 for true and 0 for false, and any non-zero byte reads back
        // as true.
        currentIsLocked = in.readByte() != 0;
        nextFreeSlot = in.readString();
        rootLicenseExpiry = in.readString();
        offlineLicenseRenewalDate = in.readString();
        nextOfflineLicenseExpiryDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(maximum);
        dest.writeInt(used);
        dest.writeInt(available);
        dest.writeInt(remainingDeviceChanges);
        dest.writeByte((byte) (currentIsLocked ? 1 : 0));
        dest.writeString(nextFreeSlot);
        dest.writeString(rootLicenseExpiry);
        dest.writeString(offlineLicenseRenewalDate);
        dest.writeString(nextOfflineLicenseExpiryDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceStatusContent> CREATOR = new Creator<DeviceStatusContent>() {
        @Override
        public DeviceStatusContent createFromParcel(Parcel source) {
            return new DeviceStatusContent(source);
        }

        @Override
        public DeviceStatusContent[] newArray(int size) {
            return new DeviceStatusContent[size];
        }
    };
}
