package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger

/** The host side of a Boolean window setting: Dart reads it with isEnabled and sets it with handle. */
interface MessageApi {
  fun isEnabled(): BooleanSetting

  fun handle(msg: BooleanMessage)

  companion object Setup {
    val codec: io.flutter.plugin.common.MessageCodec<Any?> by lazy { MessageCodec }

    /** Registers the handlers of [api] on the messenger, or clears them when [api] is null. */
    @JvmOverloads
    fun setUp(binaryMessenger: BinaryMessenger, api: MessageApi?, messageChannelSuffix: String = "") {
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      val names = listOf(
        "dev.flutter.pigeon.secure_screen.MessageApi.isEnabled$separatedMessageChannelSuffix",
        "dev.flutter.pigeon.secure_screen.MessageApi.handle$separatedMessageChannelSuffix"
      )
      names.forEachIndexed { kind, name ->
        val channel = BasicMessageChannel<Any?>(binaryMessenger, name, codec)
        channel.setMessageHandler(api?.let { SwitchingMessageHandler(it, kind) })
      }
    }

    /** isEnabled: replies [setting], or the wrapped error. */
    fun handleFirstMessage(api: MessageApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      val wrapped: List<Any?> = try {
        listOf(api.isEnabled())
      } catch (exception: Throwable) {
        wrapError(exception)
      }
      reply.reply(wrapped)
    }

    /** handle: the one argument is the BooleanMessage; replies [null], or the wrapped error. */
    fun handleSecondMessage(api: MessageApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      val wrapped: List<Any?> = try {
        val args = message as List<Any?>
        api.handle(args[0] as BooleanMessage)
        listOf(null)
      } catch (exception: Throwable) {
        wrapError(exception)
      }
      reply.reply(wrapped)
    }
  }
}
