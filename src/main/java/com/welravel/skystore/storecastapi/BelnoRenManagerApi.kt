/*
 * Exposes a native BelnoRenManagerApi implementation to Flutter over message channels. setUp
 * creates a BasicMessageChannel for each operation, all sharing the lazily built codec and the
 * same suffix, and installs or removes a handler on each. Each *Message function unpacks its
 * arguments from the incoming message list, calls the api and answers through the channel's Reply.
 * Operations with a callback reply only when the api invokes that callback, while loadMedia
 * replies before its handler returns.
 */
package com.welravel.skystore.storecastapi

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import kotlin.jvm.JvmOverloads
import org.json.JSONException

interface BelnoRenManagerApi {
    fun initialise(
        config: SSMConfig,
        callback: (Result<List<BelnoRenDeviceItemDto>>) -> Unit
    )

    /**
     * loadMedia has no callback, so its outcome is reported by returning or throwing, and
     * loadMediaMessage turns a thrown exception into an error reply.
     */
    @Throws(JSONException::class)
    fun loadMedia(
        asset: SSMAsset,
        video: SSMVideo
    )

    fun connectToDevice(
        device: BelnoRenDeviceItemDto,
        callback: (Result<Unit>) -> Unit
    )

    fun disconnectFromDevice(callback: (Result<Unit>) -> Unit)
    fun dispose(callback: (Result<Unit>) -> Unit)
    fun getDeviceList(callback: (Result<List<BelnoRenDeviceItemDto>>) -> Unit)

    companion object {
        // Built on first access and then reused by every channel that setUp creates.
        val codec: MessageCodec<Any?> by lazy {
            MessagesPigeonCodec()
        }

        @JvmOverloads
        fun setUp(
            binaryMessenger: BinaryMessenger,
            api: BelnoRenManagerApi?,
            messageChannelSuffix: String = strings.StringDecoder.decode(14607)
        ) {
            // A non-empty suffix is joined after a decoded separator, so calls to setUp with
            // different suffixes register on different channel names; an empty suffix uses a fixed
            // decoded value instead.
            val separatedMessageChannelSuffix: String =
                if (messageChannelSuffix.isNotEmpty()) {
                    strings.StringDecoder.decode(14624) + messageChannelSuffix
                } else {
                    strings.StringDecoder.decode(14625)
                }

            // Each channel's handler is a BelnoRenMessageHandler of the kind that picks its call
            // below. A null api removes the handler instead, so setUp(messenger, null) unregisters
            // all six channels.
            val channels = listOf(
                1 to strings.StringDecoder.decode(14626),
                2 to strings.StringDecoder.decode(14627),
                3 to strings.StringDecoder.decode(14628),
                4 to strings.StringDecoder.decode(14629),
                5 to strings.StringDecoder.decode(14630),
                0 to strings.StringDecoder.decode(14631),
            )
            for ((kind, name) in channels) {
                // Each name is a decoded base name followed by the same separated suffix; the
                // trailing null leaves the task queue to the messenger's default.
                val channel = BasicMessageChannel<Any?>(
                    binaryMessenger,
                    name + separatedMessageChannelSuffix,
                    codec,
                    null
                )
                channel.setMessageHandler(api?.let { BelnoRenMessageHandler(it, kind) })
            }
        }

        fun initialiseMessage(api: BelnoRenManagerApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
            // The message must be a list whose first element is an SSMConfig; any other shape
            // throws here before the api is called.
            val input = message as List<SSMConfig?>

            val config = input[0] as SSMConfig
            // The reply is sent from inside the callback, so it goes out only when the api
            // completes, carrying the device list on success.
            api.initialise(config) { result ->
                val error = result.exceptionOrNull()
                if (error != null) {
                    reply.reply(wrapError(error))
                } else {
                    reply.reply(wrapResult(result.getOrNull()))
                }
            }
        }

        fun disposeMessage(api: BelnoRenManagerApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
            // The message content is ignored because dispose takes no arguments.
            api.dispose { result ->
                val error = result.exceptionOrNull()
                if (error != null) {
                    reply.reply(wrapError(error))
                } else {
                    reply.reply(wrapResult(null))
                }
            }
        }

        fun getDeviceListMessage(api: BelnoRenManagerApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
            api.getDeviceList { result ->
                val error = result.exceptionOrNull()
                if (error != null) {
                    reply.reply(wrapError(error))
                } else {
                    reply.reply(wrapResult(result.getOrNull()))
                }
            }
        }

        fun connectToDeviceMessage(api: BelnoRenManagerApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
            // Element 0 must be a BelnoRenDeviceItemDto, or the cast throws before connectToDevice
            // runs.
            val input = message as List<Any?>

            val device = input[0] as BelnoRenDeviceItemDto
            api.connectToDevice(device) { result ->
                val error = result.exceptionOrNull()
                if (error != null) {
                    reply.reply(wrapError(error))
                } else {
                    reply.reply(wrapResult(null))
                }
            }
        }

        fun disconnectMessage(api: BelnoRenManagerApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
            api.disconnectFromDevice { result ->
                val error = result.exceptionOrNull()
                if (error != null) {
                    reply.reply(wrapError(error))
                } else {
                    reply.reply(wrapResult(null))
                }
            }
        }

        fun loadMediaMessage(api: BelnoRenManagerApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
            val input = message as List<Any?>

            // Both casts run outside the try, so a malformed message throws from the handler
            // instead of becoming an error reply; only exceptions from loadMedia are wrapped.
            val asset = input[0] as SSMAsset
            val video = input[1] as SSMVideo
            // Any failure while loading is sent back to Flutter as a wrapped error
            val wrapped: List<Any?> = try {
                api.loadMedia(asset, video)
                // A one-element list holding null is the success reply for a call with no return
                // value.
                listOf(null)
            } catch (exception: Throwable) {
                wrapError(exception)
            }

            reply.reply(wrapped)
        }
    }
}
