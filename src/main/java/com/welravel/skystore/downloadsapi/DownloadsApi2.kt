/*
 * Sends download events from native code to the Dart side over Flutter basic message channels, one
 * channel name per method. Each method builds its channel name from decoded strings plus the
 * optional suffix. It opens a BasicMessageChannel on the shared binary messenger with the lazily
 * created codec, and sends its arguments as a list, or null in sendEmpty. Every reply is turned
 * into exactly one callback result in the same way, and calls depend on no order or shared mutable
 * state.
 */
package com.welravel.skystore.downloadsapi

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import strings.StringDecoder
import unnamed.PigeonUtils
import kotlin.Result

/**
 * Holds only the messenger every channel is opened on and the suffix folded into every channel
 * name; each call builds a fresh channel.
 */
class DownloadsApi2(
    private val binaryMessenger: BinaryMessenger,
    private val messageChannelSuffix: String = StringDecoder.decode(31374),
) {
    companion object {
        /**
         * lazy runs createCodec once, on the first read of codec, and because it sits in the
         * companion every DownloadsApi2 instance shares that one codec.
         */
        private val lazyCodec = lazy { createCodec() }
        /** Codec shared by every channel of this API, created on first use. */
        @Suppress("UNCHECKED_CAST")
        val codec: MessageCodec<Any> get() = lazyCodec.value as MessageCodec<Any>
        private fun createCodec() = DownloadsMessageCodec()
    }

    /**
     * Sends one item; the callback receives Result.success(Unit) or a failure, once per reply.
     */
    fun sendItemFirst(itemArg: DownloadItem, callback: (Result<Unit>) -> Unit) {
        // Only a non-empty suffix is formatted in; an empty suffix takes a fixed decoded value
        // instead, and the result is then placed into the base name on the next line.
        val separatedMessageChannelSuffix = if (messageChannelSuffix.length > 0) PigeonUtils.format(StringDecoder.decode(31382), messageChannelSuffix) else StringDecoder.decode(31383)
        val channelName = PigeonUtils.format(StringDecoder.decode(31384), separatedMessageChannelSuffix)
        // A new channel object is made on every call and not kept, so nothing has to be set up
        // before sending.
        val channel = BasicMessageChannel(binaryMessenger, channelName, codec)
        // The argument travels as a one-element list, so the receiver reads it by position.
        channel.send(listOf(itemArg)) {
            if (it is List<*>) {
                // A reply list with more than one element is an error reply: code at index 0,
                // message at 1, details at 2; a list of one element or none means success, as
                // these calls return nothing.
                if (it.size > 1) {
                    val error = PigeonError(
                        code = it[0] as String,
                        message = it[1] as String,
                        details = it[2] as String?)
                    callback(Result.failure(error))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                // Any reply that is not a list, for example a null reply, becomes a failure built
                // by channelErrorOf from this channel name.
                callback(Result.failure(channelErrorOf(channelName)))
            }
        }
    }

    /**
     * Same flow as sendItemFirst, on a channel name built from its own decoded strings.
     */
    fun sendItemSecond(itemArg: DownloadItem, callback: (Result<Unit>) -> Unit) {
        val separatedMessageChannelSuffix = if (messageChannelSuffix.length > 0) PigeonUtils.format(StringDecoder.decode(31387), messageChannelSuffix) else StringDecoder.decode(31388)
        val channelName = PigeonUtils.format(StringDecoder.decode(31389), separatedMessageChannelSuffix)
        val channel = BasicMessageChannel(binaryMessenger, channelName, codec)
        channel.send(listOf(itemArg)) {
            if (it is List<*>) {
                if (it.size > 1) {
                    val error = PigeonError(
                        code = it[0] as String,
                        message = it[1] as String,
                        details = it[2] as String?)
                    callback(Result.failure(error))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(channelErrorOf(channelName)))
            }
        }
    }

    /**
     * Same flow as sendItemFirst, on a third distinct channel name.
     */
    fun sendItemThird(itemArg: DownloadItem, callback: (Result<Unit>) -> Unit) {
        val separatedMessageChannelSuffix = if (messageChannelSuffix.length > 0) PigeonUtils.format(StringDecoder.decode(31392), messageChannelSuffix) else StringDecoder.decode(31393)
        val channelName = PigeonUtils.format(StringDecoder.decode(31394), separatedMessageChannelSuffix)
        val channel = BasicMessageChannel(binaryMessenger, channelName, codec)
        channel.send(listOf(itemArg)) {
            if (it is List<*>) {
                if (it.size > 1) {
                    val error = PigeonError(
                        code = it[0] as String,
                        message = it[1] as String,
                        details = it[2] as String?)
                    callback(Result.failure(error))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(channelErrorOf(channelName)))
            }
        }
    }

    /**
     * The error goes at index 0 and the item at index 1; a null itemArg is still sent as a null
     * element, so the list always has two entries.
     */
    fun sendErrorAndItem(errorArg: DownloadError, itemArg: DownloadItem?, callback: (Result<Unit>) -> Unit) {
        val separatedMessageChannelSuffix = if (messageChannelSuffix.length > 0) PigeonUtils.format(StringDecoder.decode(31397), messageChannelSuffix) else StringDecoder.decode(31398)
        val channelName = PigeonUtils.format(StringDecoder.decode(31399), separatedMessageChannelSuffix)
        val channel = BasicMessageChannel(binaryMessenger, channelName, codec)
        channel.send(listOf(errorArg, itemArg)) {
            if (it is List<*>) {
                if (it.size > 1) {
                    val error = PigeonError(
                        code = it[0] as String,
                        message = it[1] as String,
                        details = it[2] as String?)
                    callback(Result.failure(error))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(channelErrorOf(channelName)))
            }
        }
    }

    /**
     * With no arguments the message itself is null rather than a list; the reply is mapped exactly
     * as in the other methods.
     */
    fun sendEmpty(callback: (Result<Unit>) -> Unit) {
        val separatedMessageChannelSuffix = if (messageChannelSuffix.length > 0) PigeonUtils.format(StringDecoder.decode(31401), messageChannelSuffix) else StringDecoder.decode(31402)
        val channelName = PigeonUtils.format(StringDecoder.decode(31403), separatedMessageChannelSuffix)
        val channel = BasicMessageChannel(binaryMessenger, channelName, codec)
        channel.send(null) {
            if (it is List<*>) {
                if (it.size > 1) {
                    val error = PigeonError(
                        code = it[0] as String,
                        message = it[1] as String,
                        details = it[2] as String?)
                    callback(Result.failure(error))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(channelErrorOf(channelName)))
            }
        }
    }
}
