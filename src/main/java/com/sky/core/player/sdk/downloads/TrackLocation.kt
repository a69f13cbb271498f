/*
 * Locates one track by period, renderer, group and track index, and can be passed as a Parcelable.
 * writeToParcel writes the four ints in that order and CREATOR reads them back in the same order,
 * so the two must change together.
 */
package com.sky.core.player.sdk.downloads

import android.os.Parcel
import android.os.Parcelable

data class TrackLocation(
    val periodIndex: Int,
    val rendererIndex: Int,
    val groupIndex: Int,
    val trackIndex: Int
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(periodIndex)
            writeInt(rendererIndex)
            writeInt(groupIndex)
            writeInt(trackIndex)
        }
    }

    companion object CREATOR : Parcelable.Creator<TrackLocation> {

        override fun createFromParcel(parcel: Parcel) = TrackLocation(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()
        )

        override fun newArray(size: Int): Array<TrackLocation?> = arrayOfNulls(size)
    }
}
