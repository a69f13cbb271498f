/*
 * Sends events from native code to Dart, with one channel per event kind: a consent action, a
 * consent state, an error, a URL, a consent status and two requests that take no argument. Each
 * method builds its channel name from its own prefix plus the instance's suffix. It then opens a
 * fresh BasicMessageChannel over the shared messenger with the lazily created codec and sends its
 * argument wrapped in a one-element list, or null when there is none. The reply is decoded into a
 * Result for the caller's callback. Every method reads the reply the same way, so the shape of the
 * Dart handler's answer decides between success, a reported error and a connection failure.
 */
package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** FlutterConsentApi for consent management */
class FlutterConsentApi(private val binaryMessenger: BinaryMessenger, private val messageChannelSuffix: String = cl.i_2.a(7058)) {
    companion object {
        private val codecLazy: Lazy<PigeonCodec> = lazy({ PigeonCodec() })

        /**
         * This companion holds its own lazy PigeonCodec, separate from the one in CmpHostApi.
         */
        fun codec(): MessageCodec<Any?> {
            return codecLazy.value
        }
    }

    fun sendConsentAction(
        consentActionArg: ConsentAction2,
        callback: (Result<Unit>) -> Unit
    ) {
        // With an empty suffix the name is the prefix followed by a fixed fragment; otherwise a
        // separator fragment and then the suffix follow the prefix.
        val channelName =
            cl.i_2.a(7070) + if ((messageChannelSuffix.isNotEmpty())) (cl.i_2.a(7068) + messageChannelSuffix) else cl.i_2.a(
                7069
            )
        // A new channel object is built on every call; only its name, messenger and codec tie it
        // to the Dart handler.
        val channel = BasicMessageChannel<Any?>(
            binaryMessenger, channelName, codec(), null
        )
        channel.send(listOf<Any?>(consentActionArg)) {
            // A list reply with more than one element is read as an error: its first two elements
            // are cast to String and its third to String? to build an AndroidError. A list of one
            // element, such as [null], counts as success. A reply that is not a list, for example
            // null when no Dart handler answered, becomes the error that createConnectionError
            // returns for this channel name.
            if (it is List<*>) {
                if (it.size > 1) {
                    callback(Result.failure(AndroidError(it[0] as String, it[1] as String, it[2] as String?)))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(createConnectionError(channelName)))
            }
        }
    }

    fun sendConsent(consentArg: WebConsentState, callback: (Result<Unit>) -> Unit) {
        val channelName =
            cl.i_2.a(7075) + if ((messageChannelSuffix.isNotEmpty())) (cl.i_2.a(7073) + messageChannelSuffix) else cl.i_2.a(
                7074
            )
        val channel = BasicMessageChannel<Any?>(
            binaryMessenger, channelName, codec(), null
        )
        channel.send(listOf<Any?>(consentArg)) {
            if (it is List<*>) {
                if (it.size > 1) {
                    callback(Result.failure(AndroidError(it[0] as String, it[1] as String, it[2] as String?)))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(createConnectionError(channelName)))
            }
        }
    }

    fun sendError(errorArg: ErrorInfo, callback: (Result<Unit>) -> Unit) {
        val channelName =
            cl.i_2.a(7080) + if ((messageChannelSuffix.isNotEmpty())) (cl.i_2.a(7078) + messageChannelSuffix) else cl.i_2.a(
                7079
            )
        val channel = BasicMessageChannel<Any?>(
            binaryMessenger, channelName, codec(), null
        )
        channel.send(listOf<Any?>(errorArg)) {
            if (it is List<*>) {
                if (it.size > 1) {
                    callback(Result.failure(AndroidError(it[0] as String, it[1] as String, it[2] as String?)))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(createConnectionError(channelName)))
            }
        }
    }

    fun sendUrl(urlArg: String, callback: (Result<Unit>) -> Unit) {
        val channelName =
            cl.i_2.a(7085) + if ((messageChannelSuffix.isNotEmpty())) (cl.i_2.a(7083) + messageChannelSuffix) else cl.i_2.a(
                7084
            )
        val channel = BasicMessageChannel<Any?>(
            binaryMessenger, channelName, codec(), null
        )
        channel.send(listOf<Any?>(urlArg)) {
            if (it is List<*>) {
                if (it.size > 1) {
                    callback(Result.failure(AndroidError(it[0] as String, it[1] as String, it[2] as String?)))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(createConnectionError(channelName)))
            }
        }
    }

    fun sendConsentStatus(consentArg: WebConsentState, callback: (Result<Unit>) -> Unit) {
        val channelName =
            cl.i_2.a(7090) + if ((messageChannelSuffix.isNotEmpty())) (cl.i_2.a(7088) + messageChannelSuffix) else cl.i_2.a(
                7089
            )
        val channel = BasicMessageChannel<Any?>(
            binaryMessenger, channelName, codec(), null
        )
        channel.send(listOf<Any?>(consentArg)) {
            if (it is List<*>) {
                if (it.size > 1) {
                    callback(Result.failure(AndroidError(it[0] as String, it[1] as String, it[2] as String?)))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(createConnectionError(channelName)))
            }
        }
    }

    fun sendGetStatus(callback: (Result<Unit>) -> Unit) {
        val channelName =
            cl.i_2.a(7094) + if ((messageChannelSuffix.isNotEmpty())) (cl.i_2.a(7092) + messageChannelSuffix) else cl.i_2.a(
                7093
            )
        val channel = BasicMessageChannel<Any?>(
            binaryMessenger, channelName, codec(), null
        )
        // Unlike the methods that wrap their argument in a list, this one sends null as the
        // payload, so the Dart handler receives null.
        channel.send(null) {
            if (it is List<*>) {
                if (it.size > 1) {
                    callback(Result.failure(AndroidError(it[0] as String, it[1] as String, it[2] as String?)))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(createConnectionError(channelName)))
            }
        }
    }

    fun sendGetConsents(callback: (Result<Unit>) -> Unit) {
        val channelName =
            cl.i_2.a(7098) + if ((messageChannelSuffix.isNotEmpty())) (cl.i_2.a(7096) + messageChannelSuffix) else cl.i_2.a(
                7097
            )
        val channel = BasicMessageChannel<Any?>(
            binaryMessenger, channelName, codec(), null
        )
        // Uses the same null payload and reply handling as sendGetStatus; only the channel name
        // differs.
        channel.send(null) {
            if (it is List<*>) {
                if (it.size > 1) {
                    callback(Result.failure(AndroidError(it[0] as String, it[1] as String, it[2] as String?)))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(createConnectionError(channelName)))
            }
        }
    }
}
