/*
 * Satisfies the player SDK's OVP integration interface without contacting any service. The three
 * single-id transaction methods (confirm, cancel, check) answer at once by echoing the transaction
 * id to onSuccess. Every other method returns without touching its arguments, so a caller that
 * waits on those callbacks receives neither a result nor an error. No state is kept, so the calls
 * may come in any order.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk.player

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
import com.sky.core.player.sdk.ovpService.OvpIntegrationProvider
import com.sky.core.player.sdk.util.HardwareCapabilities

/**
 * No-op implementation of [OvpIntegrationProvider]; the transaction calls succeed with the given transaction id.
 */
class OvpServiceStub : OvpIntegrationProvider {
    /**
     * Keeps no record of the request; no later call depends on it.
     */
    override fun registerSession(ovpSessionItem: ContentPlaybackRequest) {
    }

    override fun confirmTransaction(
        transactionId: String,
        callback: SingleShotCallback<String, ServiceException>
    ) {
        // onSuccess runs before this method returns, so the caller's success path runs
        // synchronously inside confirmTransaction.
        callback.onSuccess(transactionId)
    }

    override fun cancelTransaction(
        transactionId: String,
        callback: SingleShotCallback<String, ServiceException>
    ) {
        callback.onSuccess(transactionId)
    }

    /**
     * The callback is never called, so no DownloadRequest2 or ServiceException reaches the caller.
     */
    override fun getContentRating(
        contentId: String,
        maturityRating: Int?,
        callback: SingleShotCallback<DownloadRequest2, ServiceException>
    ) {

    }

    override fun checkTransaction(
        transactionId: String,
        callback: SingleShotCallback<String, ServiceException>
    ) {
        callback.onSuccess(transactionId)
    }

    /**
     * Unlike the single-id transaction methods, this one never answers its callback, whether the
     * list is empty or not.
     */
    override fun fetchTransactions(
        transactionId: List<String>,
        callback: SingleShotCallback<ConfirmationResult, ServiceException>
    ) {

    }

    override fun fetchPlayerStatus(callback: SingleShotCallback<PinRecord, Exception>) {

    }

    override fun queryContentIds(
        status: BookingStatus,
        options: DaysSinceModified,
        callback: SingleShotCallback<List<String>, ServiceException>
    ) {

    }

    /**
     * No PreviewRequest is produced and sessionCapabilities is ignored; the callback stays
     * pending.
     */
    override fun startSession(
        sessionItem: ContentPlaybackRequest,
        sessionMetadata: SessionMetadata?,
        callback: SingleShotCallback<PreviewRequest, Exception>,
        sessionCapabilities: HardwareCapabilities
    ) {

    }

    /**
     * No LicenceSession is delivered for any drmType.
     */
    override fun getDrmLicense(
        drmType: DrmType,
        callback: SingleShotCallback<LicenceSession, Exception>
    ) {

    }

    /**
     * The streamPosition lambda is never invoked, so the position is not read here.
     */
    override fun updateStreamPosition(
        ovpSessionItem: ContentPlaybackRequest,
        sessionMetadata: SessionMetadata,
        streamPosition: () -> Int,
        callback: SingleShotCallback<Unit, ServiceException>
    ) {

    }

    override fun updateBookmark(
        sessionItem: ContentPlaybackRequest,
        sessionMetadata: SessionMetadata,
        bookmark: Long,
        timestamp: Long,
        callback: SingleShotCallback<Unit, ServiceException>
    ) {

    }

    /**
     * playSession, prefetchSession and loadSession take the same arguments and differ only in
     * callback type; all three ignore isPrefetch and leave the callback uncalled.
     */
    override fun playSession(
        sessionItem: ContentPlaybackRequest,
        sessionMetadata: SessionMetadata?,
        journeyContext: PlaybackTrigger?,
        isPrefetch: Boolean,
        callback: SingleShotCallback<LinearPlayout, Exception>,
        sessionCapabilities: HardwareCapabilities
    ) {
    }

    override fun prefetchSession(
        sessionItem: ContentPlaybackRequest,
        sessionMetadata: SessionMetadata?,
        journeyContext: PlaybackTrigger?,
        isPrefetch: Boolean,
        callback: SingleShotCallback<VodPlayout, Exception>,
        sessionCapabilities: HardwareCapabilities
    ) {

    }

    override fun loadSession(
        sessionItem: ContentPlaybackRequest,
        sessionMetadata: SessionMetadata?,
        journeyContext: PlaybackTrigger?,
        isPrefetch: Boolean,
        callback: SingleShotCallback<LiveEventRequest, Exception>,
        sessionCapabilities: HardwareCapabilities
    ) {

    }
}
