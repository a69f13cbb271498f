package com.comcast.helio

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.Cache
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadService
import com.comcast.helio.offline.HelioDownloadService
import org.robolectric.Shadows.shadowOf
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/**
 * Runs the main looper in 20 ms steps, letting the player's own threads work between them, until
 * [condition] holds or [timeoutMs] has passed; the caller then asserts what it waited for.
 */
fun runUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(2)
    }
}

/**
 * Each test's application stands for a new process: the engine's process-wide downloads
 * (HelioDownloadService's cache, database provider, download manager and tracker, and media3's
 * download service helper, which holds that manager for each service class), which the first test to
 * download built on its own application, service class and folder, with its rules and its downloads,
 * are let go before the next application is set up, so that test's downloads start on a new engine.
 * Registered as a Robolectric plugin in src/test/resources/META-INF/services.
 */
class NewEngineDownloads : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        fun take(name: String): Any? = HelioDownloadService::class.java.getDeclaredField(name).run {
            isAccessible = true
            get(null).also { set(null, null) }
        }
        take("downloadTracker")
        (take("downloadManagerInstance") as DownloadManager?)?.release()
        (take("downloadCache") as Cache?)?.release()
        (take("databaseProvider") as StandaloneDatabaseProvider?)?.close()
        DownloadService.clearDownloadManagerHelpers()
    }
}

/**
 * The device is online: its network has validated internet access (the engine's download manager checks
 * its rules against it).
 */
fun setDeviceOnline(context: Context) {
    val connectivity = context.getSystemService(ConnectivityManager::class.java)
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}
