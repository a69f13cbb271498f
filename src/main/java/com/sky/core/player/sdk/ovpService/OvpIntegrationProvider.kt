package com.sky.core.player.sdk.ovpService

import app.download.BookingStatus
import app.download.ConfirmationResult
import app.download.DaysSinceModified
import app.download.DownloadRequest2
import app.download.LinearPlayout
import app.download.LiveEventRequest
import app.download.PinRecord
import app.download.PreviewRequest
import app.download.VodPlayout
import app.error.ServiceException
import com.sky.core.player.sdk.common.PlaybackTrigger
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.data.ContentPlaybackRequest
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.LicenceSession
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.util.HardwareCapabilities
import functions.ValueProvider

/**
 * Provider installed through OvpServiceRegistry.registerProvider. playSession, prefetchSession and
 * loadSession take the same parameters and differ only in the callback result type. Their
 * journeyContext and isPrefetch have defaults but come before callback and sessionCapabilities. To
 * skip the defaults, a caller must therefore pass the later arguments by name. Otherwise every
 * argument must be given in order. Failures reach the callbacks as ServiceException for
 * transaction, rating, content id, position and bookmark calls. Player status, session and DRM
 * licence calls report a plain Exception. fetchTransactions takes a list of ids even though the
 * parameter is named transactionId.
 */
interface OvpIntegrationProvider : OvpProviderBase {

    /**
     * Confirm a transaction.
     *
     *  @param transactionId
     *  @param callback Callback
     */
    fun confirmTransaction(
        transactionId: String,
        callback: SingleShotCallback<String, ServiceException>
    )

    /**
     * Register the session
     *
     * @param ovpSessionItem
     */
    fun registerSession(ovpSessionItem: ContentPlaybackRequest)

    /**
     * Cancels a Transaction
     *
     * @param transactionId
     * @param callback Callback
     */
    fun cancelTransaction(
        transactionId: String,
        callback: SingleShotCallback<String, ServiceException>
    )


    /**
     * Get the Content Rating.
     *
     * @param contentId
     * @param maturityRating
     * @param callback Callback
     */
    fun getContentRating(
        contentId: String,
        maturityRating: Int?,
        callback: SingleShotCallback<DownloadRequest2, ServiceException>
    )

    /**
     * Check a transaction.
     *
     * @param transactionId
     * @param callback Callback
     */
    fun checkTransaction(
        transactionId: String,
        callback: SingleShotCallback<String, ServiceException>
    )

    /**
     * API to fetch the transactions
     *
     * @param transactionId
     * @param callback Callback
     */
    fun fetchTransactions(
        transactionId: List<String>,
        callback: SingleShotCallback<ConfirmationResult, ServiceException>
    )

    /**
     * API to fetch the player status
     *
     * @param callback Callback
     */
    fun fetchPlayerStatus(callback: SingleShotCallback<PinRecord, Exception>)


    /**
     * Query the content Ids.
     *
     * @param status
     * @param options
     * @param callback Callback
     */
    fun queryContentIds(
        status: BookingStatus,
        options: DaysSinceModified,
        callback: SingleShotCallback<List<String>, ServiceException>
    )


    /**
     * API to start a session
     *
     * @param sessionItem
     * @param sessionMetadata
     * @param callback Callback
     * @param sessionCapabilities
     */
    fun startSession(
        sessionItem: ContentPlaybackRequest,
        sessionMetadata: SessionMetadata?,
        callback: SingleShotCallback<PreviewRequest, Exception>,
        sessionCapabilities: HardwareCapabilities
    )

    /**
     * Fetch the DRM licence for the given DRM type
     *
     * @param drmType
     * @param callback Callback
     */
    fun getDrmLicense(
        drmType: DrmType,
        callback: SingleShotCallback<LicenceSession, Exception>
    )

    /**
     * API to send updates on stream position
     *
     * @param ovpSessionItem
     * @param sessionMetadata
     * @param streamPosition
     * @param callback Callback
     */
    fun updateStreamPosition(
        ovpSessionItem: ContentPlaybackRequest,
        sessionMetadata: SessionMetadata,
        streamPosition: ValueProvider<Int>,
        callback: SingleShotCallback<Unit, ServiceException>
    )


    /**
     * Sends a bookmark together with a timestamp, both as Long. By contrast, updateStreamPosition
     * takes the position as a ValueProvider<Int>. The outcome reaches the callback as Unit or a
     * ServiceException.
     */
    fun updateBookmark(
        sessionItem: ContentPlaybackRequest,
        sessionMetadata: SessionMetadata,
        bookmark: Long,
        timestamp: Long,
        callback: SingleShotCallback<Unit, ServiceException>
    )


    /**
     * Play a session.
     *
     * @param journeyContext Optional Journey context, defaulted to null.
     * @param isPrefetch Optional prefetch flag, defaulted to false.
     * @param callback call Callback
     * @param sessionCapabilities
     */
    fun playSession(
        sessionItem: ContentPlaybackRequest,
        sessionMetadata: SessionMetadata?,
        journeyContext: PlaybackTrigger? = null,
        isPrefetch: Boolean = false,
        callback: SingleShotCallback<LinearPlayout, Exception>,
        sessionCapabilities: HardwareCapabilities
    )

    /**
     * Prefetch a session.
     *
     * @param journeyContext Optional Journey context, defaulted to null.
     * @param isPrefetch Optional prefetch flag, defaulted to false.
     * @param callback call Callback
     * @param sessionCapabilities
     */
    fun prefetchSession(
        sessionItem: ContentPlaybackRequest,
        sessionMetadata: SessionMetadata?,
        journeyContext: PlaybackTrigger? = null,
        isPrefetch: Boolean = false,
        callback: SingleShotCallback<VodPlayout, Exception>,
        sessionCapabilities: HardwareCapabilities
    )

    /**
     * Load a session.
     *
     * @param journeyContext Optional Journey context, defaulted to null.
     * @param isPrefetch Optional prefetch flag, defaulted to false.
     * @param callback call Callback
     * @param sessionCapabilities
     */
    fun loadSession(
        sessionItem: ContentPlaybackRequest,
        sessionMetadata: SessionMetadata?,
        journeyContext: PlaybackTrigger? = null,
        isPrefetch: Boolean = false,
        callback: SingleShotCallback<LiveEventRequest, Exception>,
        sessionCapabilities: HardwareCapabilities
    )
}
