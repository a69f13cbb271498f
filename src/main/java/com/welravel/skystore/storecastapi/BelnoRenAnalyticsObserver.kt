package com.welravel.skystore.storecastapi

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * Sends the Cast analytics events to Flutter. Each call builds a fresh channel with the shared
 * codec and reports the outcome only through its callback, as BelnoRenManagerObserver does.
 */
class BelnoRenAnalyticsObserver(
    private val binaryMessenger: BinaryMessenger,
    private val messageChannelSuffix: String = ""
) {
    companion object {
        /** Created lazily and shared by every observer instance. */
        val codec: MessageCodec<Any?> by lazy {
            MessagesPigeonCodec()
        }
    }

    /** Playback started on the receiver: the device model, whether the title is rented, the title. */
    fun sendCastPlayEvent(metadataArg: Map<String, String>, callback: (Result<Unit>) -> Unit) {
        send("sendCastPlayEvent", metadataArg, callback)
    }

    /** A new Cast device was discovered. */
    fun sendCastDeviceAvailableEvent(metadataArg: Map<String, String>, callback: (Result<Unit>) -> Unit) {
        send("sendCastDeviceAvailableEvent", metadataArg, callback)
    }

    /** A session started or resumed on a device. */
    fun sendCastDeviceConnectedEvent(metadataArg: Map<String, String>, callback: (Result<Unit>) -> Unit) {
        send("sendCastDeviceConnectedEvent", metadataArg, callback)
    }

    /** The session on a device ended. */
    fun sendCastDeviceDisconnectedEvent(metadataArg: Map<String, String>, callback: (Result<Unit>) -> Unit) {
        send("sendCastDeviceDisconnectedEvent", metadataArg, callback)
    }

    /** A session failed to start or resume, or ended with an error. */
    fun sendCastErrorEvent(errorArg: BelnoRenErrorDto, callback: (Result<Unit>) -> Unit) {
        send("sendCastErrorEvent", errorArg, callback)
    }

    /**
     * Sends the one argument on the event's channel. A reply of more than one element is an error
     * triple, a shorter list is success, and anything else (no listener) is a connection error.
     */
    private fun send(event: String, arg: Any, callback: (Result<Unit>) -> Unit) {
        val separatedMessageChannelSuffix =
            if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
        val channelName =
            "dev.flutter.pigeon.belnoren_cast.BelnoRenAnalyticsObserver.$event$separatedMessageChannelSuffix"
        val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec, null)
        channel.send(listOf(arg)) {
            if (it is List<*>) {
                if (it.size > 1) {
                    callback(Result.failure(FlutterError(it[0] as String, it[1] as String, it[2] as String?)))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(createConnectionError(channelName)))
            }
        }
    }
}
