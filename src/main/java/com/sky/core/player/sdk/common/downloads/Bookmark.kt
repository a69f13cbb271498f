/*
 * Holds a playback position and its save time, written to and read from an Android Parcel as two
 * longs.
 */
package com.sky.core.player.sdk.common.downloads

import android.os.Parcel
import android.os.Parcelable

data class Bookmark(
    val time: Long,
    val saveTime: Long,
) : Parcelable {

    @Suppress("unused")
    constructor() : this(0, 0)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(time)
        parcel.writeLong(saveTime)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Bookmark> {
        /**
         * Reads in the order writeToParcel wrote, so swapping either side silently exchanges time
         * and saveTime.
         */
        override fun createFromParcel(parcel: Parcel): Bookmark = Bookmark(
            time = parcel.readLong(),
            saveTime = parcel.readLong(),
        )

        override fun newArray(size: Int): Array<Bookmark?> = arrayOfNulls(size)
    }
}
