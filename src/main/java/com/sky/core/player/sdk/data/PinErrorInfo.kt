/*
 * Carries a PIN failure reason and attempt count through Android parcels, writing the reason by
 * enum name and rebuilding it with valueOf.
 */
package com.sky.core.player.sdk.data

import android.os.Parcel
import android.os.Parcelable

data class PinErrorInfo(
    val reason: PinOvpReason,
    val attempts: Int
) : Parcelable {

    /**
     * The write order here, name string first and then attempts, must match the read order in
     * createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reason.name)
        parcel.writeInt(attempts)
    }
    override fun describeContents() = 0
    companion object CREATOR : Parcelable.Creator<PinErrorInfo> {
        override fun createFromParcel(parcel: Parcel) = PinErrorInfo(
            PinOvpReason.valueOf(parcel.readString()!!),
            parcel.readInt()
        )
        override fun newArray(size: Int) = arrayOfNulls<PinErrorInfo>(size)
    }
}
