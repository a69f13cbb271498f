/*
 * Declares the read-only strings an addon reads about the host app, device, player and SDK;
 * AddonConfiguration below implements it.
 */
package com.sky.core.player.addon.common

public interface AddonConfig {
    public val userAgentString: String
    public val appName: String
    public val appVersion: String
    public val appBundleId: String
    public val appBuildId: String
    public val playerVersion: String
    public val deviceLanguage: String
    public val sdkVersion: String
    public val platform: String
    public val deviceType: String
}
