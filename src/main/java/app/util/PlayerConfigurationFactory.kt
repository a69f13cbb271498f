/*
 * Builds a PlayerConfiguration2 for the player SDK from an entitlement key, a client name and app
 * info. The key and most app info fields come from StringDecoder calls with fixed numbers, plus
 * the device's default language. The version field is the installed package's versionName, or a
 * decoded fallback when the package lookup fails.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import com.sky.core.player.sdk.data.AppBrand
import com.sky.core.player.sdk.data.AppInfo
import com.sky.core.player.sdk.data.EntitlementKey
import com.sky.core.player.sdk.data.PlayerConfiguration2
import strings.StringDecoder
import java.util.Locale

object PlayerConfigurationFactory {
    fun createConfiguration(context: Context, playerName: String): PlayerConfiguration2 {
        val entitlementKey = EntitlementKey(
            provider = StringDecoder.decode(40624), proposition = AppBrand.Peacock,
            Locale.getDefault().language
        )

        val appName = getApplicationNameFromContext(context)
        val playerConfiguration = PlayerConfiguration2(entitlementKey).apply {
            // A blank playerName, whether empty or only whitespace, is replaced by a decoded
            // default name.
            clientName = playerName.ifBlank { StringDecoder.decode(40626) }
            val packagingId =  StringDecoder.decode(40629);
            val applicationId =  StringDecoder.decode(40627)
            configValue = (
                AppInfo(
                    buildId = packagingId,
                    version = appName,
                    bundleId = applicationId,
                    name = StringDecoder.decode(40628)
                )
            )

        }

        return playerConfiguration
    }

    private fun getApplicationNameFromContext(context: Context): String {
        // Only NameNotFoundException falls back to the decoded default; any other exception
        // propagates to the caller of createConfiguration.
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName!!
        } catch (exception: PackageManager.NameNotFoundException) {
            StringDecoder.decode(40625)
        }
    }
}
