package com.sky.core.player.sdk.common

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.util.BuildPropProvider
import resources.R

/**
 * Finds a drm-revoked device matching the provided DRM type.
 *
 * This function:
 * 1. Reads the json resource containing revoked device definitions
 * 2. Parses all device configurations
 * 3. Compares the DrmType and the device fields with the buildPropProvider fields
 * 4. Returns the first matching device, or null if no match
 *
 * @param buildPropProvider The build properties to match against
 */
fun findMatchingDevice(context: Context, buildPropProvider: BuildPropProvider,
                       drmType: DrmType): DrmDeviceInfo? =
    try {
        // Read json from the raw resource
        val jsonString = context.resources.openRawResource(R.raw.revoked)
            .bufferedReader()
            .use { it.readText() }

        // Parse json
        val gson = GsonBuilder().create()
        // Gson needs a TypeToken here because the List element type is erased at runtime.
        val devices: List<DrmDeviceInfo> = gson.fromJson(
            jsonString,
            object : TypeToken<List<DrmDeviceInfo>>() {}.type
        )

        // drmTypeValue must equal the enum name exactly, case included. Each other field is a
        // case-insensitive match or a wildcard, and buildValue is checked against the fingerprint.
        devices.firstOrNull { device ->
            drmType.name == device.drmType && device.manufacturer.matchesPattern(buildPropProvider.getManufacturer()) &&
                device.device.matchesPattern(buildPropProvider.getDevice()) &&
                device.model.matchesPattern(buildPropProvider.getModel()) &&
                device.build.matchesPattern(buildPropProvider.getFingerprint())
        }
    } catch (e: Exception) {
        // Any failure, such as an unreadable resource or malformed json, gives null, the same
        // result as no match.
        null
    }


/**
 * A null or empty pattern matches any value, including null. Otherwise "SAMSUNG" matches
 * "samsung".
 */
private fun String?.matchesPattern(value: String?): Boolean =
    this == null || this.isEmpty() || this.equals(value, ignoreCase = true)
