/*
 * Categorizes loaded data by integer code; value returns the same code as exoPlayerCInt.
 */
package com.comcast.helio.subscription

enum class DataType (val exoPlayerCInt: Int) {
    UNKNOWN(0),
    MEDIA(1),
    MEDIA_INITIALIZATION(2),
    DRM(3),
    MANIFEST(4),
    TIME_SYNCHRONIZATION(5),
    AD(6),
    CUSTOM(1_0000);

    val value: Int get() = exoPlayerCInt
}
