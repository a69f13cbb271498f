package com.welravel.skystore.downloadsapi

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import kotlin.Result

/**
 * The host side of the downloads API: Dart calls these through one message channel each, which
 * setUp registers on the messenger.
 */
interface DownloadsApi {
  fun getBitrate(): Double

  fun setBitrate(bps: Double)

  fun isEnabled(): Boolean

  fun setEnabled(state: Boolean)

  fun loadPlayer(playerName: String, callback: (Result<com.welravel.skystore.downloadsapi.Result>) -> Unit)

  fun removeItem(item: DownloadItem, callback: (Result<Unit>) -> Unit)

  fun startDownload(options: DownloadOptions, callback: (Result<DownloadItem>) -> Unit)

  fun listItems(callback: (Result<List<DownloadItem>>) -> Unit)

  fun pauseDownload(item: DownloadItem, callback: (Result<Unit>) -> Unit)

  fun resumeDownload(item: DownloadItem, callback: (Result<Unit>) -> Unit)

  fun getDownloads(callback: (Result<DownloadError>) -> Unit)

  fun updatePolicy(policy: DeleteAllDownloadsPolicy, callback: (Result<Unit>) -> Unit)

  fun sendMessage(msg: DownloadId, callback: (Result<Unit>) -> Unit)

  companion object Setup {
    /** The codec of this API's channels, shared with DownloadsApi2. */
    val codec: MessageCodec<Any?> by lazy { DownloadsMessageCodec() }

    /** The channel names, in the order of MessageHandlerDispatcher's kinds. */
    private val methods = listOf(
      "getBitrate", "startDownload", "resumeDownload", "pauseDownload", "loadPlayer", "removeItem",
      "updatePolicy", "getDownloads", "sendMessage", "listItems", "setEnabled", "isEnabled", "setBitrate"
    )

    /** Registers the handlers of [api] on the messenger under the default channel names. */
    fun setUpWithSuffixDefault(binaryMessenger: BinaryMessenger, api: DownloadsApi?) {
      setUp(binaryMessenger, api, "")
    }

    /** Registers the handlers of [api] on the messenger, or clears them when [api] is null. */
    @JvmOverloads
    fun setUp(binaryMessenger: BinaryMessenger, api: DownloadsApi?, messageChannelSuffix: String = "") {
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      methods.forEachIndexed { kind, method ->
        val channel = BasicMessageChannel<Any?>(
          binaryMessenger,
          "dev.flutter.pigeon.downloads_api.DownloadsApi.$method$separatedMessageChannelSuffix",
          codec
        )
        channel.setMessageHandler(api?.let { MessageHandlerDispatcher(it, kind) })
      }
    }

    /** Runs [call] and replies its value in a one-element list, or the wrapped error. */
    private fun replySync(reply: BasicMessageChannel.Reply<Any?>, call: () -> Any?) {
      val wrapped: List<Any?> = try {
        resultToList(call())
      } catch (exception: Throwable) {
        errorToList(exception)
      }
      reply.reply(wrapped)
    }

    /** The callback an async call answers through: the value in a one-element list, or the error. */
    private fun <T> replyAsync(reply: BasicMessageChannel.Reply<Any?>): (Result<T>) -> Unit = { result ->
      val error = result.exceptionOrNull()
      if (error != null) {
        reply.reply(errorToList(error))
      } else {
        reply.reply(resultToList(if (result.getOrNull() == Unit) null else result.getOrNull()))
      }
    }

    /** Runs an async call; an argument that fails to decode, or a throw, is replied as the error. */
    private fun callAsync(reply: BasicMessageChannel.Reply<Any?>, call: () -> Unit) {
      try {
        call()
      } catch (exception: Throwable) {
        reply.reply(errorToList(exception))
      }
    }

    @Suppress("UNCHECKED_CAST")
    private fun args(message: Any?): List<Any?> = message as List<Any?>

    fun handleGetBitrateAsync(api: DownloadsApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      replySync(reply) { api.getBitrate() }
    }

    fun handleSetBitrateAsync(api: DownloadsApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      replySync(reply) { api.setBitrate(args(message)[0] as Double); null }
    }

    fun handleIsEnabledAsync(api: DownloadsApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      replySync(reply) { api.isEnabled() }
    }

    fun handleSetEnabledAsync(api: DownloadsApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      replySync(reply) { api.setEnabled(args(message)[0] as Boolean); null }
    }

    fun handleLoadPlayerAsync(api: DownloadsApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      callAsync(reply) { api.loadPlayer(args(message)[0] as String, replyAsync(reply)) }
    }

    fun handleRemoveItemAsync(api: DownloadsApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      callAsync(reply) { api.removeItem(args(message)[0] as DownloadItem, replyAsync(reply)) }
    }

    fun handleStartDownloadAsync(api: DownloadsApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      callAsync(reply) { api.startDownload(args(message)[0] as DownloadOptions, replyAsync(reply)) }
    }

    fun handleListItemsAsync(api: DownloadsApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      callAsync(reply) { api.listItems(replyAsync(reply)) }
    }

    fun handlePauseDownloadAsync(api: DownloadsApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      callAsync(reply) { api.pauseDownload(args(message)[0] as DownloadItem, replyAsync(reply)) }
    }

    fun handleResumeDownloadAsync(api: DownloadsApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      callAsync(reply) { api.resumeDownload(args(message)[0] as DownloadItem, replyAsync(reply)) }
    }

    fun handleGetDownloadsAsync(api: DownloadsApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      callAsync(reply) { api.getDownloads(replyAsync(reply)) }
    }

    fun handleUpdatePolicyAsync(api: DownloadsApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      callAsync(reply) { api.updatePolicy(args(message)[0] as DeleteAllDownloadsPolicy, replyAsync(reply)) }
    }

    fun handleSendMessageAsync(api: DownloadsApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      callAsync(reply) { api.sendMessage(args(message)[0] as DownloadId, replyAsync(reply)) }
    }
  }
}
