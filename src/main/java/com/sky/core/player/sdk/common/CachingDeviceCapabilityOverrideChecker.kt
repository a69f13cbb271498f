package com.sky.core.player.sdk.common

import android.content.Context
import androidx.annotation.RawRes
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.util.BuildPropProvider
import com.sky.core.player.sdk.util.FileIo
import java.io.FileNotFoundException
import java.io.IOException

/**
 * Decides if the current device is supported, allowed or overridden based on lists
 * available locally, cached or from remote config.
 *
 * @param context The Android context
 * @param resource ID of the raw resource that holds the bundled lists
 */
internal class CachingDeviceCapabilityOverrideChecker(
    private val context: Context,
    private val configuration: PlayerConfiguration2,
    private val fileAccessProvider: FileIo,
    @RawRes private val resource: Int
) : AbstractDeviceCapabilityOverrideChecker() {

    private companion object {
        val TAG: String = CachingDeviceCapabilityOverrideChecker::class.java.simpleName
    }

    private val gson = GsonBuilder()
        .enableComplexMapKeySerialization()
        .create()

    /**
     * Property initializers run in declaration order, so this must stay below gson. Building the
     * object reads the resource and the cache file and writes the cache.
     */
    private val capabilityLists = loadCapabilityLists(resource)

    /**
     * Check for a capability on the device
     * @param capabilityType Requested capability type
     * @param buildPropProvider Build properties provider of the device
     * @return `true` if the capability is supported by the device,
     *         `false` otherwise
     */
    override fun isCapabilitySupported(capabilityType: DeviceCapabilityType,
                                       buildPropProvider: BuildPropProvider): Boolean {
        // A type missing from the merged map passes null to isDeviceAllowed.
        return isDeviceAllowed(capabilityLists.capabilities[capabilityType], buildPropProvider)
    }

    /**
     * Loads lists from the application file, the raw resources and from the player configuration,
     * picks the one with the newest timestamp, merges the bundled capabilities into it and caches the result.
     * @param capabilityResource Resource ID of the bundled capability list
     * @return New lists loaded from usable sources
     */
    private fun loadCapabilityLists(@RawRes capabilityResource: Int): DeviceCapabilityLists {
        // The bundled lists have no fallback. A missing resource or unparsable JSON throws out of
        // the constructor.
        val bundledLists = readBundledLists(context, capabilityResource)
        // Falls back to the bundled lists so that all three candidates below are non-null. Gson
        // returns null for an empty file, which also lands here.
        val cachedLists = readCachedLists(context) ?: bundledLists
        // Example: with cache 7, configuration 5 and bundled 6, the cached lists are picked.
        val configurationLists = parseConfigurationLists(configuration) ?: bundledLists
        // On equal timestamps the configuration wins over the cache, and both win over the bundled lists
        val newestLists = maxOf(
            maxOf(configurationLists, cachedLists, compareBy<DeviceCapabilityLists> { it.timestamp }),
            bundledLists,
            compareBy<DeviceCapabilityLists> { it.timestamp }
        )
        // This is an identity check, not a content check. When the configuration failed to parse,
        // configurationLists is the bundled object itself.
        val source = if (newestLists === configurationLists) cl.i_2.a(6387) else cl.i_2.a(6388)

        CvLogger.debug(tag = TAG, message = ListTimestampMessage(source = source, deviceCapabilityList = newestLists))
        // The merged result is written back with the newest timestamp. On the next start the cache
        // ties with the bundled lists at that timestamp and wins.
        return mergeLists(newestLists, bundledLists)
            .also { writeCachedLists(context, it) }
    }

    /**
     * Deserialises the __device capabilities__ list cached locally. If the cached list doesn't exist or can't be
     * read/parsed then it returns `null`.
     * @param context Android context
     * @return [DeviceCapabilityLists] loaded from the cache, or `null` if the list can't be read/parsed
     */
    private fun readCachedLists(context: Context): DeviceCapabilityLists? =
        try {
            // Opening and parsing share one try, so any failure in either returns null.
            fileAccessProvider.openReader(getCapabilityFile(context)).use {
                gson.fromJson(it.readText(), DeviceCapabilityLists::class.java)
            }
        } catch (e: JsonParseException) {
            CvLogger.warn(tag = TAG, throwable = e, message = ParseErrorMessage)
            null
        } catch (e: FileNotFoundException) {
            null
        } catch (e: IOException) {
            CvLogger.warn(tag = TAG, throwable = e, message = IoErrorMessage)
            null
        }

    /**
     * Parses the list coming from remote configuration. It returns `null` if it can't be parsed
     * @param configuration Player configuration including the remote list (as string)
     * @return Parsed device capabilities list, or `null` if it fails to parse
     */
    private fun parseConfigurationLists(configuration: PlayerConfiguration2): DeviceCapabilityLists? =
        try {
            // A null configuration string yields null without calling Gson.
            configuration.deviceCapabilities?.let {
                gson.fromJson(it, DeviceCapabilityLists::class.java)
            }
        } catch (e: JsonParseException) {
            CvLogger.warn(tag = TAG, throwable = e, message = ConfigParseErrorMessage)
            null
        }

    /**
     * Reads the __device capabilities__ list bundled with this application as a raw resource.
     * @param context Android context
     * @param capabilityResource Resource ID of the bundled list
     * @return [DeviceCapabilityLists] loaded from the raw resource.
     */
    private fun readBundledLists(context: Context, @RawRes capabilityResource: Int): DeviceCapabilityLists =
        context.resources.openRawResource(capabilityResource)
            .bufferedReader().use { it.readText() }
            .let { gson.fromJson(it, DeviceCapabilityLists::class.java) }

    /**
     * Serialises the provided lists to the cache file.
     * @param context Android context
     * @param deviceCapabilityList List to serialise
     */
    private fun writeCachedLists(context: Context, deviceCapabilityList: DeviceCapabilityLists) =
        try {
            // Only IOException is caught. A failed write still leaves the merged lists in use.
            fileAccessProvider.openWriter(getCapabilityFile(context), false).use {
                it.write(gson.toJson(deviceCapabilityList))
            }
        } catch (e: IOException) {
            CvLogger.warn(tag = TAG, throwable = e, message = WriteErrorMessage)
        }

    /**
     * Merges two lists: the entries of [latest] are kept and the entries of [oldest] missing from it are added.
     * Schema and timestamp are taken from [latest].
     * @param latest The latest of the two lists
     * @param oldest The older of the two lists
     * @return A merged list
     */
    private fun mergeLists(latest: DeviceCapabilityLists, oldest: DeviceCapabilityLists): DeviceCapabilityLists {
        // Entries of latest that are mapped to null stay null. The bundled value is not used for
        // them, because the key is checked, not the value.
        val mergedCapabilities: MutableMap<DeviceCapabilityType, DeviceCapability> =
            latest.capabilities.toMutableMap()
        oldest.capabilities.forEach { (k, v) ->
            if (!latest.capabilities.containsKey(k)) {
                mergedCapabilities[k] = v
            }
        }
        // Example: latest {A→x} and oldest {A→y, B→z} give {A→x, B→z}.
        return DeviceCapabilityLists(latest.schema, latest.timestamp, mergedCapabilities)
    }

    private object ParseErrorMessage : () -> String? {
        override fun invoke() = cl.i_2.a(22331)
    }

    private object IoErrorMessage : () -> String? {
        override fun invoke() = cl.i_2.a(22469)
    }

    private object WriteErrorMessage : () -> String? {
        override fun invoke() = cl.i_2.a(22467)
    }

    private object ConfigParseErrorMessage : () -> String? {
        override fun invoke() = cl.i_2.a(22471)
    }

    private class ListTimestampMessage(private val source: String, private val deviceCapabilityList: DeviceCapabilityLists) : () -> String? {
        override fun invoke() = "${cl.i_2.a(22327)}$source${cl.i_2.a(22328)}${deviceCapabilityList.timestamp}"
    }
}
