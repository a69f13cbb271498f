/*
 * Immutable value holding an app's name, version, bundle identifier and build identifier.
 */
package com.sky.core.player.sdk.data

data class AppInfo(val name: String, val version: String, val bundleId: String, val buildId: String)
