/*
 * Sends notifications from native code to Flutter, each method on its own BasicMessageChannel. A
 * method builds its channel name from a decoded base name plus the shared separated suffix,
 * creates a new channel with the shared codec, and sends its argument wrapped in a one-element
 * list, or null when there is none. Flutter's reply is mapped to a Result and passed to the
 * caller's callback from send's reply handler. The methods share only the messenger, suffix and
 * codec, so none depends on another having been called first.
 */
package com.welravel.skystore.storecastapi

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * messageChannelSuffix selects which set of channel names the events go to, and the same
 * binaryMessenger carries every send.
 */
class BelnoRenManagerObserver(
    private val binaryMessenger: BinaryMessenger,
    private val messageChannelSuffix: String = strings.StringDecoder.decode(27672)
) {
    companion object {
        /**
         * Separate from BelnoRenManagerApi.codec, but likewise built once on first use and shared
         * by all six methods.
         */
        val codec: MessageCodec<Any?> by lazy {
            MessagesPigeonCodec()
        }
    }

    fun deviceListDidChange(
        devicesArg: List<BelnoRenDeviceItemDto?>,
        callback: (Result<Unit>) -> Unit
    ) {
        // Same suffix rule as setUp: a non-empty suffix gets a decoded separator in front, and an
        // empty one falls back to a fixed decoded value.
        val separatedMessageChannelSuffix: String =
            if (messageChannelSuffix.isNotEmpty()) {
                strings.StringDecoder.decode(27681) + messageChannelSuffix
            } else {
                strings.StringDecoder.decode(27682)
            }
        val channelName: String =
            strings.StringDecoder.decode(27683) + separatedMessageChannelSuffix
        // A new channel object is made for each call; no handler is set on it, because it is only
        // used to send.
        val channel = BasicMessageChannel<Any?>(
            binaryMessenger,
            channelName,
            codec,
            null
        )
        // The device list travels as the single element of the argument list, so the receiver gets
        // [devices].
        channel.send(listOf(devicesArg)) {
            if (it is List<*>) {
                // A reply of more than one element carries an error's code, message and details
                if (it.size > 1) {
                    val code = it[0] as String
                    val msg = it[1] as String
                    callback(Result.failure(FlutterError(code, msg, it[2] as String?)))
                } else {
                    // A list of zero or one element, such as [null], counts as success; the
                    // element's value is never read.
                    callback(Result.success(Unit))
                }
            } else {
                // Any reply that is not a list, including a null reply, becomes a connection error
                // naming channelName.
                callback(Result.failure(createConnectionError(channelName)))
            }
        }
    }

    /**
     * The session is sent as one argument, and its reply is handled exactly as in
     * deviceListDidChange.
     */
    fun sessionDidChange(sessionArg: BelnoRenSessionDto, callback: (Result<Unit>) -> Unit) {
        val separatedMessageChannelSuffix: String =
            if (messageChannelSuffix.isNotEmpty()) {
                strings.StringDecoder.decode(27700) + messageChannelSuffix
            } else {
                strings.StringDecoder.decode(27701)
            }
        val channelName: String =
            strings.StringDecoder.decode(27702) + separatedMessageChannelSuffix
        val channel = BasicMessageChannel<Any?>(
            binaryMessenger,
            channelName,
            codec,
            null
        )
        channel.send(listOf(sessionArg)) {
            if (it is List<*>) {
                if (it.size > 1) {
                    val code = it[0] as String
                    val msg = it[1] as String
                    // Element 2 is the details and may be null; for example, the reply ["E1",
                    // "bad", null] yields FlutterError("E1", "bad", null).
                    callback(Result.failure(FlutterError(code, msg, it[2] as String?)))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(createConnectionError(channelName)))
            }
        }
    }

    /**
     * errorArg is the content of the notification, not a failure of this call; the callback fails
     * only when the reply reports an error or is not a list.
     */
    fun discoveryDidFailWithError(
        errorArg: BelnoRenErrorDto,
        callback: (Result<Unit>) -> Unit
    ) {
        val separatedMessageChannelSuffix: String =
            if (messageChannelSuffix.isNotEmpty()) {
                strings.StringDecoder.decode(27695) + messageChannelSuffix
            } else {
                strings.StringDecoder.decode(27696)
            }
        val channelName: String =
            strings.StringDecoder.decode(27697) + separatedMessageChannelSuffix
        val channel = BasicMessageChannel<Any?>(
            binaryMessenger,
            channelName,
            codec,
            null
        )
        channel.send(listOf(errorArg)) {
            if (it is List<*>) {
                if (it.size > 1) {
                    val code = it[0] as String
                    val msg = it[1] as String
                    callback(Result.failure(FlutterError(code, msg, it[2] as String?)))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(createConnectionError(channelName)))
            }
        }
    }

    fun didUpdateChromecastDeviceIdentifier(
        identifierArg: String,
        callback: (Result<Unit>) -> Unit
    ) {
        val separatedMessageChannelSuffix: String =
            if (messageChannelSuffix.isNotEmpty()) {
                strings.StringDecoder.decode(27690) + messageChannelSuffix
            } else {
                strings.StringDecoder.decode(27691)
            }
        val channelName: String =
            strings.StringDecoder.decode(27692) + separatedMessageChannelSuffix
        val channel = BasicMessageChannel<Any?>(
            binaryMessenger,
            channelName,
            codec,
            null
        )
        // The identifier string is sent as the sole element of the argument list.
        channel.send(listOf(identifierArg)) {
            if (it is List<*>) {
                if (it.size > 1) {
                    val code = it[0] as String
                    val msg = it[1] as String
                    callback(Result.failure(FlutterError(code, msg, it[2] as String?)))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(createConnectionError(channelName)))
            }
        }
    }

    fun updatePlaybackTime(
        playbackTimeInSecondsArg: Long,
        callback: (Result<Unit>) -> Unit
    ) {
        val separatedMessageChannelSuffix: String =
            if (messageChannelSuffix.isNotEmpty()) {
                strings.StringDecoder.decode(27704) + messageChannelSuffix
            } else {
                strings.StringDecoder.decode(27705)
            }
        val channelName: String =
            strings.StringDecoder.decode(27706) + separatedMessageChannelSuffix
        val channel = BasicMessageChannel<Any?>(
            binaryMessenger,
            channelName,
            codec,
            null
        )
        // The time is sent in whole seconds as a Long, so 90 seconds goes out as [90].
        channel.send(listOf(playbackTimeInSecondsArg)) {
            if (it is List<*>) {
                if (it.size > 1) {
                    val code = it[0] as String
                    val msg = it[1] as String
                    callback(Result.failure(FlutterError(code, msg, it[2] as String?)))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(createConnectionError(channelName)))
            }
        }
    }

    fun didEndPlayback(callback: (Result<Unit>) -> Unit) {
        val separatedMessageChannelSuffix: String =
            if (messageChannelSuffix.isNotEmpty()) {
                strings.StringDecoder.decode(27685) + messageChannelSuffix
            } else {
                strings.StringDecoder.decode(27686)
            }
        val channelName: String =
            strings.StringDecoder.decode(27687) + separatedMessageChannelSuffix
        val channel = BasicMessageChannel<Any?>(
            binaryMessenger,
            channelName,
            codec,
            null
        )
        // With no argument, null is sent in place of a list, while the reply is still mapped like
        // the others.
        channel.send(null) {
            if (it is List<*>) {
                if (it.size > 1) {
                    val code = it[0] as String
                    val msg = it[1] as String
                    callback(Result.failure(FlutterError(code, msg, it[2] as String?)))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(createConnectionError(channelName)))
            }
        }
    }
}
