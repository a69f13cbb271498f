/*
 * Static Parcel helpers: a boolean travels as an int, 1 for true and 0 for false, and any nonzero
 * int reads back as true; a null interface is written as a null binder.
 */
package app.ipc;

import android.os.IInterface;
import android.os.Parcel;

/**
 * Android Parcel helpers.
 */
public final class ParcelUtils {
    private ParcelUtils() {
    }

    public static final int nullFlag;
    private static final ClassLoader loader;

    static {
        nullFlag = 0;
        loader = ParcelUtils.class.getClassLoader();
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    public static void writeStrongInterface(Parcel parcel, IInterface iface) {
        if (iface == null) {
            parcel.writeStrongBinder(null);
            return;
        }
        parcel.writeStrongBinder(iface.asBinder());
    }

    public static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
