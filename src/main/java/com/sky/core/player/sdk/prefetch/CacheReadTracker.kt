/*
 * Logs cache data source events and keeps a running total of cached bytes read across every read
 * it is told about.
 */
package com.sky.core.player.sdk.prefetch

import androidx.media3.datasource.cache.CacheDataSource
import com.sky.core.player.sdk.cvLogger.CvLogger

internal class CacheReadTracker: CacheDataSource.EventListener {

    private val tag = CacheReadTracker::class.java.simpleName
    private var bytesRead: Long = 0

    override fun onCacheIgnored(reason: Int) {
        CvLogger.debug(tag) {
            "${cl.i_2.a(28778)}$reason"
        }
    }

    override fun onCachedBytesRead(cacheSizeBytes: Long, cachedBytesRead: Long) {
        // Adds before logging so the message shows the new total: reads of 100 then 50 bytes log
        // totals of 100 then 150.
        bytesRead += cachedBytesRead
        CvLogger.debug(tag) {
            "${cl.i_2.a(28785)}$cacheSizeBytes${cl.i_2.a(28786)}$cachedBytesRead${cl.i_2.a(28787)}$bytesRead"
        }
    }
}
