package com.comcast.helio

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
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
 * Lets the engine's download manager, which runs on its own thread and outlives a test (one per
 * process), and then the main looper handle what they were handed: the test runner empties every
 * looper's queue when a test ends, and a dropped 'resume downloads' would keep the manager paused
 * for the rest of the process.
 */
fun settleEngineDownloads() {
    ShadowLooper.getAllLoopers().filter { it.thread.name == "ExoPlayer:DownloadManager" }.forEach { shadowOf(it).idle() }
    shadowOf(Looper.getMainLooper()).idle()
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
