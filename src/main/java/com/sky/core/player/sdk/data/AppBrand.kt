package com.sky.core.player.sdk.data

import appconfig.AppConfiguration

/**
 * Brand options that this framework can play content for.
 */
enum class AppBrand(
    val value: String? = null
) {
    Peacock,
    OneApp,
    SkyShowtime,
    ShowMax,
    Now,
    SkySportGlobal;

    /** The key the add-ons know the proposition by: its value, or its name when it has none. */
    val key: String get() = value ?: name

    internal fun toPlatformBrand(): AppConfiguration.BrandTenant = when (this) {
        Peacock -> AppConfiguration.BrandTenant.Peacock
        OneApp -> AppConfiguration.BrandTenant.OneApp
        SkyShowtime -> AppConfiguration.BrandTenant.SkyShowtime
        ShowMax -> AppConfiguration.BrandTenant.ShowMax
        Now -> AppConfiguration.BrandTenant.Nowtv
        // SkySportGlobal shares Now's tenant, so the platform cannot tell these two brands apart.
        SkySportGlobal -> AppConfiguration.BrandTenant.Nowtv
    }
}
