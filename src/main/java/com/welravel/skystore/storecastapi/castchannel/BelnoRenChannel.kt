/*
 * Bridges a Cast session's custom message channel to the app. setCastSession stores the session,
 * registers this object for incoming messages and sends a JSON setup message built from the
 * Conviva settings in SSMConfig. Each incoming message is read once with Gson for its type, and
 * individualization forwards the device id to the observer while other types are only logged.
 * removeChannel unregisters the callback and drops the session.
 */
package com.welravel.skystore.storecastapi.castchannel

import strings.StringDecoder

import com.welravel.skystore.storecastapi.SSMConfig
import com.welravel.skystore.storecastapi.BelnoRenManagerObserver
import com.welravel.skystore.storecastapi.utils.Logger
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.CastSession
import com.google.gson.Gson

import java.net.URL

class BelnoRenChannel(
    private val eventSender: BelnoRenManagerObserver,
    private val config: SSMConfig
) : Cast.MessageReceivedCallback {

    private var castSession: CastSession? = null

    private val gson = Gson()

    override fun onMessageReceived(
        castDevice: CastDevice,
        namespace: String,
        message: String
    ) {
        // This parse only reads the type, and each branch below parses the same raw string again
        // into its own message class.
        val controlMessage = gson.fromJson(message, ChromecastControlMessage::class.java)
        when (controlMessage.type) {
            ChromecastControlMessageType.INDIVIDUALIZE -> {
                val individualizeMessage = gson.fromJson(
                    message,
                    ChromecastIndividualizationMessage::class.java
                )
                // The completion callback is an empty lambda, so the observer's result is ignored.
                eventSender.didUpdateChromecastDeviceIdentifier(individualizeMessage.deviceId) {}
            }
            ChromecastControlMessageType.PLAYBACK_ERROR -> {
                val playbackErrorMessage = gson.fromJson(
                    message,
                    ChromecastPlaybackErrorMessage::class.java
                )
                Logger.e(StringDecoder.decode(17419), StringDecoder.decode(17418) + playbackErrorMessage.type)
            }
            else -> Logger.d(
                StringDecoder.decode(17417),
                StringDecoder.decode(17416) + controlMessage.type
            )
        }
    }

    /**
     * Sends do nothing while no session is set, and any exception from the session is logged and
     * swallowed rather than passed to the caller.
     */
    private fun sendMessage(message: String) {
        try {
            castSession?.sendMessage(StringDecoder.decode(17410), message)
        } catch (e: Exception) {
            Logger.e(StringDecoder.decode(17411), StringDecoder.decode(17412), e)
            e.printStackTrace()
        }
    }

    fun removeChannel() {
        castSession?.removeMessageReceivedCallbacks(StringDecoder.decode(17420))
        // Clearing the field makes later sendMessage calls no-ops until setCastSession is called
        // again.
        castSession = null
    }

    fun setCastSession(castSession: CastSession) {
        this.castSession = castSession
        // The callback is registered before the setup message is sent, so a reply to it can reach
        // onMessageReceived.
        castSession?.setMessageReceivedCallbacks(StringDecoder.decode(17422), this)

        val setup = ChromecastSetupMessage(
            type = ChromecastControlMessageType.SETUP,
            payload = Payload(
                configuration = Configuration(
                    addonsConfiguration = AddonsConfiguration(
                        ConvivaConfiguration(
                            applicationName = config.convivaSettings.applicationName,
                            customerKey = config.convivaSettings.customerKey,
                            serviceUrl = URL(config.convivaSettings.gatewayUrl ?: StringDecoder.decode(17423)),
                        )
                    )
                )
            )
        )
        val json = gson.toJson(setup)
        sendMessage(json)
    }
}
