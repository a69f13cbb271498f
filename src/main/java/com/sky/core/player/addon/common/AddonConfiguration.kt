/*
 * Implements AddonConfig by keeping the strings passed to the constructor and computing deviceType
 * and platform again on each read. deviceType checks Android package features and the UI mode, and
 * each result it can return comes from a StringDecoder lookup by integer key.
 */
package com.sky.core.player.addon.common

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import okhttp3.OkHttpClient
import strings.StringDecoder

/**
 *  Class that holds common configurations for addon
 *  [AddonConfig.deviceType] Returns the type of device
 *  [AddonConfig.platform] Returns the platform
 */
public class AddonConfiguration(
    public val context: Context,
    override val userAgentString: String,
    override val sdkVersion: String,
    override val playerVersion: String,
    override val appName: String,
    override val appVersion: String,
    override val appBundleId: String,
    override val appBuildId: String,
    override val deviceLanguage: String,
    public val okHttpClient: OkHttpClient? = null,
) : AddonConfig {
    /**
     * Not cached, so each read queries the context again.
     */
    override val deviceType: String get() =
        resolveDeviceType(context)
    /**
     * Not stored; each read calls StringDecoder.decode with the same fixed key.
     */
    override val platform: String get() = StringDecoder.decode(key = 32552)

    public companion object {
        // The string values are set by StringDecoder when the class is initialised
        @JvmField public val CONFIG_L: String = ""
        @JvmField public val CONFIG_M: String = ""
        @JvmField public val CONFIG_N: String = ""

        init {
            // Runs in the companion initialiser, so it runs before resolveDeviceType can first be
            // called.
            StringDecoder.initFields(AddonConfiguration::class.java, 667)
        }

        private fun resolveDeviceType(context: Context): String {
            // The as? cast gives null when the service is absent or of another type, so the
            // television check below is false instead of throwing.
            val uiModeManager = context.getSystemService(StringDecoder.decode(key = 4179)) as? UiModeManager
            val packageManager = context.packageManager

            // Branches are tried in order and the first true one wins; the second and third return
            // the same decoded key.
            return when {
                packageManager.hasSystemFeature(StringDecoder.decode(key = 4181)) -> {
                    StringDecoder.decode(key = 4182)
                }

                uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION -> {
                    StringDecoder.decode(key = 4184)
                }

                packageManager.hasSystemFeature(StringDecoder.decode(key = 4183)) -> {
                    StringDecoder.decode(key = 4184)
                }

                else -> {
                    // Reached when neither package feature is present and the UI mode is not
                    // television or the manager is null.
                    StringDecoder.decode(key = 4185)
                }
            }
        }
    }
}
