/*
 * Defines the native side of two calls that arrive from Dart, loadMessageConfig and showPm, and
 * binds each one to its own BasicMessageChannel on a BinaryMessenger. setUp builds both channel
 * names from a shared suffix fragment. Each handler it installs unpacks a positional argument
 * list, casts every element to the declared parameter type and calls the implementation with a
 * callback. That callback turns the Result into the reply: a one-element list holding the value on
 * success, or the output of wrapError on failure. Both channels share one lazily created
 * PigeonCodec, and passing a null api removes both handlers.
 */
package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Communication between Dart and native regarding the CMP interface */
interface CmpHostApi {
    /**
     * setUp reads these ten values by index 0 through 9 in exactly this order, so reordering the
     * parameters here without matching the sender shifts every cast. The callback may deliver a
     * null WebConsentState, which is sent back as a list holding null.
     */
    fun loadMessageConfig(
        accountId: Long,
        propertyId: Long,
        propertyName: String,
        pmId: String,
        messageLanguage: Language,
        campaignsEnv: CampaignsEnvironment,
        messageTimeout: Long,
        runGDPRCampaign: Boolean,
        runCCPACampaign: Boolean,
        runUSNATCampaign: Boolean,
        callback: (Result<WebConsentState?>) -> Unit
    )


    /**
     * setUp reads these arguments at indices 0 to 3 in this order. Success carries no value and is
     * answered with a list holding only null.
     */
    fun showPm(
        pmId: String,
        pmTab: PmTab,
        campaignType: CampaignType2,
        messageType: PlatformType,
        callback: (Result<Unit>) -> Unit
    )

    companion object {
        // The codec is created on first access and is then reused by both channels that setUp
        // creates.
        private val codecLazy: Lazy<PigeonCodec> = lazy({ PigeonCodec() })

        val codec: MessageCodec<Any?>
            get() {
                return codecLazy.value
            }

        /** Registers the handlers of [api] on the messenger, or clears them when [api] is null. */
        @JvmOverloads
        fun setUp(
            binaryMessenger: BinaryMessenger,
            api: CmpHostApi?,
            messageChannelSuffix: String = cl.i_2.a(21250)
        ) {
            // A non-empty suffix gets a separator fragment in front of it, while an empty one maps
            // to a fixed fragment, so both channel names change together.
            val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) {
                cl.i_2.a(21267) + messageChannelSuffix
            } else cl.i_2.a(21268)
            run {
                val channel = BasicMessageChannel<Any?>(
                    binaryMessenger,
                    cl.i_2.a(21269) + separatedMessageChannelSuffix,
                    codec,
                    null
                )
                if (api != null) {
                    // If any element's runtime type differs from the expected one, its cast throws
                    // ClassCastException inside the handler, before the api is called.
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        val accountIdArg = args[0] as Long
                        val propertyIdArg = args[1] as Long
                        val propertyNameArg = args[2] as String
                        val pmIdArg = args[3] as String
                        val messageLanguageArg = args[4] as Language
                        val campaignsEnvArg = args[5] as CampaignsEnvironment
                        val messageTimeoutArg = args[6] as Long
                        val runGDPRCampaignArg = args[7] as Boolean
                        val runCCPACampaignArg = args[8] as Boolean
                        val runUSNATCampaignArg = args[9] as Boolean
                        api.loadMessageConfig(
                            accountIdArg,
                            propertyIdArg,
                            propertyNameArg,
                            pmIdArg,
                            messageLanguageArg,
                            campaignsEnvArg,
                            messageTimeoutArg,
                            runGDPRCampaignArg,
                            runCCPACampaignArg,
                            runUSNATCampaignArg
                        ) { result: Result<WebConsentState?> ->
                            val error = result.exceptionOrNull()
                            // Exactly one reply is sent per message, chosen by whether the Result
                            // failed.
                            if (error != null) {
                                reply.reply(wrapError(error))
                            } else {
                                val data = result.getOrNull()
                                reply.reply(listOf<Any?>(data))
                            }
                        }
                    }
                } else {
                    // With no handler set, messages on this channel no longer reach any api.
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel<Any?>(
                    binaryMessenger,
                    cl.i_2.a(21270) + separatedMessageChannelSuffix,
                    codec,
                    null
                )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        val pmIdArg = args[0] as String
                        val pmTabArg = args[1] as PmTab
                        val campaignTypeArg = args[2] as CampaignType2
                        val messageTypeArg = args[3] as PlatformType
                        api.showPm(pmIdArg, pmTabArg, campaignTypeArg, messageTypeArg) { result: Result<Unit> ->
                            val error = result.exceptionOrNull()
                            if (error != null) {
                                reply.reply(wrapError(error))
                            } else {
                                reply.reply(listOf<Any?>(null))
                            }
                        }
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
        }
    }
}
