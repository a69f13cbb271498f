/*
 * Builds an AppConfiguration through the player configuration's add-on factory for a given brand,
 * then checks which BrandTenant it yields. The cases include two brands that share one tenant, and
 * an entitlement key that names no brand.
 */
package appconfig

import com.sky.core.player.sdk.data.AppBrand
import com.sky.core.player.sdk.data.EntitlementKey
import com.sky.core.player.sdk.data.PlayerConfiguration2
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The app configuration the add-on layer gets from the player configuration: its brand tenant
 * follows the proposition.
 */
class AppConfigurationTest {
    /**
     * Between calls only the brand and isDebug vary; the provider, the territory and the mime type
     * stay fixed.
     */
    private fun appConfiguration(brand: AppBrand, isDebug: Boolean): AppConfiguration =
        PlayerConfiguration2(EntitlementKey("provider", brand, "GB"))
            .createAddonFactoryConfiguration(isDebug, "video/mp4")
            .appConfiguration

    @Test
    fun brandTenantFollowsTheProposition() {
        assertEquals(AppConfiguration.BrandTenant.Peacock, appConfiguration(AppBrand.Peacock, true).brandTenant())
        assertEquals(AppConfiguration.BrandTenant.Nowtv, appConfiguration(AppBrand.Now, false).brandTenant())
        // Sky Sport Global shares Now's tenant
        assertEquals(AppConfiguration.BrandTenant.Nowtv, appConfiguration(AppBrand.SkySportGlobal, false).brandTenant())
    }

    @Test(expected = NoSuchElementException::class)
    fun anEntitlementKeyOfNoBrandHasNoTenant() {
        // A raw entitlement key that matches no brand makes brandTenant throw; there is no default
        // tenant to fall back to.
        AppConfiguration(isDebug = false, clientName = "c", isoCode = "GB", entitlementKey = "unknown").brandTenant()
    }
}
