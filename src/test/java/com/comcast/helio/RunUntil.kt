package com.comcast.helio

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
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
