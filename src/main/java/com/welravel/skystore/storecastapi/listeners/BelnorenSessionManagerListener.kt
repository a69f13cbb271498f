/*
 * Turns Cast framework session lifecycle callbacks into updates for three collaborators:
 * session-state reports to the manager observer, analytics events, and attaching or detaching the
 * custom message channel. Starting, resuming and suspension only log and report the session state.
 * Started and resumed also bind the session to the channel and send a device-connected event
 * carrying the model name. Start or resume failure and session end remove the channel, and
 * failures are reported with the error flag set and an error analytics event. Every observer call
 * passes an empty callback, so results are ignored.
 */
package com.welravel.skystore.storecastapi.listeners

import strings.StringDecoder

import com.welravel.skystore.storecastapi.BelnoRenAnalyticsObserver
import com.welravel.skystore.storecastapi.BelnoRenErrorDto
import com.welravel.skystore.storecastapi.BelnoRenManagerObserver
import com.welravel.skystore.storecastapi.castchannel.BelnoRenChannel
import com.welravel.skystore.storecastapi.mappers.toBelnoRenSessionDto
import com.welravel.skystore.storecastapi.utils.AnalyticsMetadataProvider
import com.welravel.skystore.storecastapi.utils.Logger
import com.welravel.skystore.storecastapi.utils.MessageBus
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener

import java.util.HashMap

class BelnorenSessionManagerListener(
    private val eventSender: BelnoRenManagerObserver,
    private val analyticsSender: BelnoRenAnalyticsObserver,
    private val belnoRenChannel: BelnoRenChannel,
    private val analyticsMetadataProvider: AnalyticsMetadataProvider
) : SessionManagerListener<CastSession> {

    override fun onSessionStarting(session: CastSession) {
        Logger.d(StringDecoder.decode(12744), StringDecoder.decode(12745))

        // Passing false leaves the state entirely to the session's own connected, connecting and
        // disconnected flags, because the mapper checks those before the error flag.
        eventSender.sessionDidChange(session.toBelnoRenSessionDto(false)) {}
    }

    override fun onSessionStarted(session: CastSession, sessionId: String) {
        Logger.d(StringDecoder.decode(12741), StringDecoder.decode(12740) + sessionId)

        // The session is bound before the change is reported, so the channel already holds it when
        // observers receive the update.
        belnoRenChannel.setCastSession(session)

        eventSender.sessionDidChange(session.toBelnoRenSessionDto(false)) {}

        // A fresh map is built per call with a single entry: the decoded key mapped to the
        // provider's model name.
        val propertiesMap = HashMap<String, String>()
        propertiesMap[StringDecoder.decode(12742)] = analyticsMetadataProvider.modelName()
        analyticsSender.sendCastDeviceConnectedEvent(propertiesMap) {}
    }

    override fun onSessionStartFailed(session: CastSession, error: Int) {
        Logger.d(StringDecoder.decode(12736), StringDecoder.decode(12735) + error)

        // With isError true, the state becomes ERROR only if the session reports none of
        // connected, connecting or disconnected.
        belnoRenChannel.removeChannel()

        eventSender.sessionDidChange(session.toBelnoRenSessionDto(true)) {}

        // Same decoded prefix as the log line with the code appended: error 15 yields that prefix
        // followed by "15".
        val errorMessage = StringDecoder.decode(12735) + error

        val errorType = StringDecoder.decode(12737)

        val belnoRenError = BelnoRenErrorDto(error, errorType, errorMessage)
        analyticsSender.sendCastErrorEvent(belnoRenError) {}
    }

    override fun onSessionEnding(session: CastSession) {
        Logger.d(StringDecoder.decode(12719), StringDecoder.decode(12720))
        // No session state is reported here and the channel stays bound until onSessionEnded
        // removes it.
        MessageBus.publish(StringDecoder.decode(12721), null)
    }

    override fun onSessionResumeFailed(session: CastSession, error: Int) {
        Logger.d(StringDecoder.decode(12724), StringDecoder.decode(12723) + error)

        belnoRenChannel.removeChannel()

        eventSender.sessionDidChange(session.toBelnoRenSessionDto(true)) {}

        val errorMessage = StringDecoder.decode(12723) + error

        // A different decoded type than the start-failure path, so analytics can tell the two
        // failures apart.
        val errorType = StringDecoder.decode(12725)

        val belnoRenError = BelnoRenErrorDto(error, errorType, errorMessage)
        analyticsSender.sendCastErrorEvent(belnoRenError) {}
    }

    override fun onSessionEnded(session: CastSession, error: Int) {
        Logger.d(StringDecoder.decode(12713), StringDecoder.decode(12712) + error)

        // Removal and the disconnected event happen for every end before the code is inspected, so
        // clean and failed ends both produce them.
        belnoRenChannel.removeChannel()

        val propertiesMap = HashMap<String, String>()
        propertiesMap[StringDecoder.decode(12714)] = analyticsMetadataProvider.modelName()
        analyticsSender.sendCastDeviceDisconnectedEvent(propertiesMap) {}

        when(error) {
            // These status codes end the session without being reported as an error
            0, 2154, 2161 -> {
                Logger.d(StringDecoder.decode(12713), StringDecoder.decode(12717))

                eventSender.sessionDidChange(session.toBelnoRenSessionDto(false)) {}
            }
            else -> {
                // Any other code, for example 7, is treated as a failure: error state plus an
                // error analytics event.
                Logger.d(StringDecoder.decode(12713), StringDecoder.decode(12715) + error)

                eventSender.sessionDidChange(session.toBelnoRenSessionDto(true)) {}

                val errorMessage = StringDecoder.decode(12715) + error

                val errorType = StringDecoder.decode(12716)

                val belnoRenError = BelnoRenErrorDto(error, errorType, errorMessage)
                analyticsSender.sendCastErrorEvent(belnoRenError) {}
            }
        }
    }

    override fun onSessionResuming(session: CastSession, sessionId: String) {
        Logger.d(StringDecoder.decode(12733), StringDecoder.decode(12732) + sessionId)

        eventSender.sessionDidChange(session.toBelnoRenSessionDto(false)) {}
    }

    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
        Logger.d(StringDecoder.decode(12727), StringDecoder.decode(12728))

        // Rebinds the channel in the same way onSessionStarted does.
        belnoRenChannel.setCastSession(session)

        eventSender.sessionDidChange(session.toBelnoRenSessionDto(false)) {}
        val propertiesMap = HashMap<String, String>()
        propertiesMap[StringDecoder.decode(12729)] = analyticsMetadataProvider.modelName()
        analyticsSender.sendCastDeviceConnectedEvent(propertiesMap) {}
    }

    override fun onSessionSuspended(session: CastSession, reason: Int) {
        Logger.d(StringDecoder.decode(12748), StringDecoder.decode(12747) + reason)

        // Suspension leaves the channel bound, and a later onSessionResumed replaces its session
        // through setCastSession.
        eventSender.sessionDidChange(session.toBelnoRenSessionDto(false)) {}
    }
}
