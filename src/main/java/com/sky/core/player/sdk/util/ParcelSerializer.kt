package com.sky.core.player.sdk.util

import android.os.Parcelable
import kotlin.reflect.KClass

/**
 * Utility interface which used for convert [Parcelable] object to BLOB data and back
 */
interface ParcelSerializer {
    /**
     * The bytes are a marshalled Parcel meant to be read back by deserialize.
     */
    fun serialize(data: Parcelable): ByteArray

    fun <T : Parcelable> deserialize(input: ByteArray, kClass: KClass<T>): T
}
