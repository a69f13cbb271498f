package appconfig

import com.sky.core.player.sdk.data.AppBrand

/**
 * What the add-on layer is told about the host app: whether it is a debug build, the client's
 * name, its territory (ISO code) and the proposition's entitlement key. PlayerConfiguration2 builds
 * one for each AddonFactoryConfiguration.
 */
data class AppConfiguration(
    val isDebug: Boolean,
    val clientName: String,
    val isoCode: String,
    val entitlementKey: String
) {
    /**
     * The identifier the add-ons send for the host app (the video ads configuration's app code):
     * the client's name.
     */
    val appIdentifier: String get() = clientName

    /** Debug builds log: the logger add-on is added when this is true. */
    val loggingEnabled: Boolean get() = isDebug

    /**
     * The app's part of a manual ad session's bootstrap request: its identifier and territory.
     */
    fun getSessionConfig(): Map<String, String> =
        mapOf(APP_IDENTIFIER to appIdentifier, TERRITORY to isoCode)

    /**
     * The tenant of the brand whose key the entitlement key is (as PlayerConfiguration2 builds it
     * from its proposition); throws for a key of no brand.
     */
    fun brandTenant(): BrandTenant =
        AppBrand.entries.first { it.key == entitlementKey }.toPlatformBrand()

    /**
     * The brand tenants the platform tells apart; AppBrand.toPlatformBrand maps the SDK's brands
     * onto them.
     */
    private companion object {
        const val APP_IDENTIFIER = "appName"
        const val TERRITORY = "territory"
    }

    enum class BrandTenant {
        Peacock,
        OneApp,
        SkyShowtime,
        ShowMax,
        Nowtv
    }
}
