/*
 * Holds the thumbnail settings (quality, optional size bounds, cache warming, and a cache size
 * defaulting to 50 * 1024 * 1024 = 52,428,800 bytes) and passes them between components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel must agree field by field: quality by
 * enum name, a 0/1 presence flag before the nested ThumbnailSize, warmCache as 0/1, then
 * cacheSizeBytes.
 */
package com.sky.core.player.sdk.thumbnails

import android.os.Parcel
import android.os.Parcelable
import annotations.CoreSDKPublicApi

@CoreSDKPublicApi
data class ThumbnailConfiguration(
    val quality: Quality = Quality.Lowest,
    val customThumbnailSize: ThumbnailSize? = null,
    val warmCache: Boolean = false,
    val cacheSizeBytes: Int = 50 * 1024 * 1024,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(quality.name)
            // A 0 flag means no size follows. A 1 flag means the size's four ints follow, and the
            // reader checks this flag to decide whether to read them.
            customThumbnailSize.also {
                if (it == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    it.writeToParcel(this, flags)
                }
            }
            // Written as an int, and the reader decodes any non-zero value as true.
            writeInt(if (warmCache) 1 else 0)
            writeInt(cacheSizeBytes)
        }
    }

    enum class Quality {
        Lowest,
        Highest,
    }

    @CoreSDKPublicApi
    data class ThumbnailSize(
        val minWidth: Int = 0,
        val minHeight: Int = 0,
        val maxWidth: Int,
        val maxHeight: Int,
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes the values as min width, min height, max width, max height. CREATOR reads the
         * four ints back by position in this same order, so reordering either side swaps fields.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                writeInt(minWidth)
                writeInt(minHeight)
                writeInt(maxWidth)
                writeInt(maxHeight)
            }
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ThumbnailSize> {
                override fun createFromParcel(parcel: Parcel) = with(parcel) {
                    ThumbnailSize(
                        readInt(),
                        readInt(),
                        readInt(),
                        readInt(),
                    )
                }

                override fun newArray(size: Int): Array<ThumbnailSize?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    internal companion object {
        const val VERSION = 0

        @JvmField
        val CREATOR = object : Parcelable.Creator<ThumbnailConfiguration> {
            override fun createFromParcel(parcel: Parcel) = with(parcel) {
                // Reads in write order. readString()!! throws if the name is null, and valueOf
                // throws for a name not in Quality.
                ThumbnailConfiguration(
                    Quality.valueOf(readString()!!),
                    if (readInt() == 0)
                        null
                    else
                        ThumbnailSize.CREATOR.createFromParcel(parcel),
                    readInt() != 0,
                    readInt(),
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<ThumbnailConfiguration>(size)
        }
    }
}
