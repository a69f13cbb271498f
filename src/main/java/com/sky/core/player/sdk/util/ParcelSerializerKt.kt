/*
 * Lets callers deserialize with the type inferred, passing T::class for them.
 */
package com.sky.core.player.sdk.util

import android.os.Parcelable

inline fun <reified T : Parcelable> ParcelSerializer.deserializeParcelable(input: ByteArray): T {
    return deserialize(
        input = input,
        kClass = T::class
    )
}
