/*
 * Reads device build information straight from the static android.os.Build and Build.VERSION
 * fields, one field per getter. Each new instance logs a summary of the ID, manufacturer, device,
 * model, product and fingerprint once, when it is constructed.
 */
package com.sky.core.player.sdk.util

import android.os.Build
import com.sky.core.player.sdk.cvLogger.CvLogger

/**
 * [BuildPropProvider] implementation backed by standard Android build constants.
 *
 * Uses the fields exposed by [android.os.Build] and [android.os.Build.VERSION].
 */
class AndroidBuildPropProvider : BuildPropProvider {
    init {
        // The summary is passed as a lambda, so CvLogger decides whether the string is ever built.
        CvLogger.debug(cl.i_2.a(10478), message = {
            buildString {
                append(cl.i_2.a(38935)).append(Build.ID).append(cl.i_2.a(38936)).append(Build.MANUFACTURER)
                append(cl.i_2.a(38937)).append(Build.DEVICE).append(cl.i_2.a(38938)).append(Build.MODEL)
                append(cl.i_2.a(38939)).append(Build.PRODUCT).append(cl.i_2.a(38940)).append(Build.FINGERPRINT)
            }
        })
    }

    /**
     * This comes from Build.VERSION rather than Build, and is separate from the device codename
     * that getDevice returns.
     */
    override fun getCodename(): String = Build.VERSION.CODENAME

    override fun getDevice(): String = Build.DEVICE

    override fun getModel(): String = Build.MODEL

    override fun getManufacturer(): String = Build.MANUFACTURER

    override fun getProduct(): String = Build.PRODUCT

    override fun getFingerprint(): String = Build.FINGERPRINT

    override fun getId(): String = Build.ID

    /**
     * This is the user-visible release string, not the numeric SDK level.
     */
    override fun getVersion(): String = Build.VERSION.RELEASE
}
