package com.sky.core.player.sdk.thumbnails

import android.graphics.Bitmap
import com.comcast.helio.subscription.ThumbnailSheet

/**
 * Provides thumbnail bitmaps for seek positions.
 */
interface ThumbnailProvider {

    fun getThumbnailEvents(): List<ThumbnailSheet>

    /**
     * Prepares thumbnails for the given duration.
     *
     * @param durationMs - duration in milliseconds
     */
    suspend fun prepare(durationMs: Long)

    /**
     * Generates bitmap of actual position of seek.
     *
     * @param positionMs - current position in milliseconds
     * @param durationMs - duration in milliseconds
     */
    suspend fun loadBitmap(
        positionMs: Long,
        durationMs: Long,
    ): Bitmap?

    /**
     * Passes thumbnail data to the provider.
     */
    fun onThumbnailData(thumbnailDataEvent: ThumbnailSheet)

    /**
     * Releases the provider.
     */
    fun release()

}
