/*
 * Declares what a player session needs from the video platform: transaction handling, content
 * rating, session registration and start, and position and bookmark updates. Every method but
 * registerSession reports back through a SingleShotCallback, which fails with ServiceException or,
 * for startSession, any Exception.
 */
package com.sky.core.player.sdk.ovpService

import app.download.DownloadRequest2
import app.download.PlayoutResponse
import app.error.ServiceException
import com.sky.core.player.sdk.common.PlaybackTrigger
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.data.ContentPlaybackRequest
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import functions.ValueProvider

/** An integration with an OVP layer will implement this */
interface OvpSessionHandler {

    /**
     * The String result or ServiceException for transactionId arrives through the callback.
     */
    fun confirmTransaction(
        transactionId: String,
        callback: SingleShotCallback<String, ServiceException>
    )

    /**
     * Gives no result back, unlike the other methods.
     */
    fun registerSession(sessionItem: SessionItem)

    /**
     * Has the same shape as confirmTransaction; results come through the callback.
     */
    fun cancelTransaction(
        transactionId: String,
        callback: SingleShotCallback<String, ServiceException>
    )

    /**
     * maturityRating may be null; the rating arrives as a DownloadRequest2.
     */
    fun getContentRating(
        contentID: String,
        maturityRating: Int?,
        callback: SingleShotCallback<DownloadRequest2, ServiceException>
    )

    /**
     * Has the same shape as confirmTransaction.
     */
    fun checkTransaction(
        transactionId: String,
        callback: SingleShotCallback<String, ServiceException>
    )

    // get more playout info from the OVP
    fun startSession(
        sessionItem: SessionItem,
        sessionOptions: PlayerConfiguration,
        sessionMetadata: SessionMetadata?,
        journeyContext: PlaybackTrigger? = null,
        isPrefetch: Boolean = false,
        completable: SingleShotCallback<PlayoutResponse, Exception>
    )

    /** Update the last known stream position in the OVP */
    fun updateStreamPosition(
        sessionItem: SessionItem,
        sessionMetadata: SessionMetadata,
        streamPosition: ValueProvider<Int>,
        callback: SingleShotCallback<Unit, ServiceException>
    )

    /** Update the last known stream position in the OVP */
    fun updateBookmark(
        sessionItem: ContentPlaybackRequest,
        sessionMetadata: SessionMetadata,
        streamPositionMs: Long,
        callback: SingleShotCallback<Unit, ServiceException>
    )
}
