/*
 * warmUp is an empty static hook; calling it does nothing.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk.utils

object PlayerSingleton {
    @JvmStatic
    fun warmUp() {}
}
