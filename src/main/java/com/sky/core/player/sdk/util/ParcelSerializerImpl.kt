/*
 * Turns a Parcelable into bytes and back through a pooled Parcel that is recycled in finally, even
 * when reading or writing throws.
 */
package com.sky.core.player.sdk.util

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import kotlin.reflect.KClass
import strings.StringDecoder

class ParcelSerializerImpl : ParcelSerializer {
    override fun <T : Parcelable> deserialize(input: ByteArray, kClass: KClass<T>): T {
        val parcel = Parcel.obtain()
        return try {
            parcel.unmarshall(input, 0, input.size)
            // unmarshall leaves the position at the end, so reading without this rewind would find
            // nothing.
            parcel.setDataPosition(0)
            val clazz = kClass.java
            // A null result from either overload becomes InstantiationException naming the class.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                parcel.readParcelable(
                    clazz.classLoader,
                    clazz
                )
            } else {
                @Suppress("DEPRECATION")
                parcel.readParcelable(clazz.classLoader)
            } ?: throw InstantiationException(
                StringDecoder.decode(10992).plus(kClass)
            )
        } finally {
            parcel.recycle()
        }
    }

    override fun serialize(data: Parcelable): ByteArray {
        val parcel = Parcel.obtain()

        try {
            parcel.writeParcelable(data, 0)
            return parcel.marshall()
        } finally {
            parcel.recycle()
        }
    }
}
