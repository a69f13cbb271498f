/*
 * Requests DRM licenses through a MediaDrmProvider and reports the outcome to a callback as a
 * SessionResult. Downloads and unprotected content complete at once. For VGC, Widevine and
 * PlayReady, requestLicense applies the protection through the provider. It retries once if the
 * provider reports an error, then turns a second error into a PlayerException. Exceptions that the
 * provider throws synchronously go through mapError instead. release and clearDrm pass straight to
 * the provider's release and reset.
 */
package com.sky.core.player.sdk.sessionController

import app.download.DownloadItem
import app.download.PlaybackConfig
import app.error.CodedException
import app.errors.PlayerError
import app.error.PlayerException
import app.player.MediaDrmProvider
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.data.DrmType

internal class DrmSessionHandler {
    private val drmProvider: MediaDrmProvider

    private val sessionTag: String

    constructor(drmProvider: MediaDrmProvider) {
        this.drmProvider = drmProvider
        // The tag joins a fixed prefix with this instance's hash code, so log lines from separate
        // handlers can be told apart.
        this.sessionTag = "${cl.i_2.a(40351)}${hashCode()}"
    }

    private fun buildError(errorCode: String, errorMsg: String, cause: Throwable): PlayerException {
        return PlayerException(errorCode, errorMsg, cause = cause)
    }

    /**
     * A CodedException keeps its own code and description, and falls back to a fixed description
     * when it has none. Any other throwable gets a fixed code and that same fallback description.
     * In both cases the original throwable becomes the cause.
     */
    private fun mapError(error: Throwable): PlayerException {
        if (error is CodedException) {
            val message =
      error.errorCode
            val description =
      error.errorDescription ?: cl.i_2.a(40352)
            return buildError(
      message,
      description,
      error
      )
        } else {


            return buildError(
      cl.i_2.a(40353),
      cl.i_2.a(40352),
      error
      )

        }
    }

    fun release() {
        drmProvider.release()
    }

    fun clearDrm() {
        drmProvider.reset()
    }

    fun requestLicense(playbackType: PlaybackType, protection: PlaybackConfig.LicenseRequest, retryDrmActivation: Boolean = true, response: ((SessionResult) -> Unit)) {

        when(playbackType) {
            PlaybackType.Download -> {
                response(SessionResult.Done)
                return
            }
            else -> {
                when (protection.type) {
                    DrmType.None -> {
                        response(SessionResult.Done)
                        return
                    }
                    DrmType.VGC, DrmType.Widevine, DrmType.PlayReady -> {
                        try {
                            this.drmProvider.apply(DownloadItem.Protection(protection), SingleShotCallback({ _: Unit -> response(SessionResult.Done) }, {
                                c: PlayerError ->

                                    if (retryDrmActivation) {
                                        CvLogger.warn(sessionTag, c, LogTagSupplier)
                                        requestLicense(playbackType, protection, false, response)
                                    } else {
                                        val message = c.code
                                        var s = message
                                        if (message == null) {
                                            s = cl.i_2.a(35737)
                                        }

                                        val error = buildError(cl.i_2.a(35738), s, c)
                                        response(SessionResult.Error(error))
                                    }

                            }))

                        }catch (e: Throwable) {
                            val error = mapError(e)
                            response(SessionResult.Error(error))

                        }
                        return
                    }
                    else -> return
                }
            }
        }
    }

    companion object {
        private val tag: String? = null

        init {
            cl.i_2.a(DrmSessionHandler::class.java, 648)
        }
    }
}
