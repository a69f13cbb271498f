/*
 * Defines the host-side operations that Dart invokes, and the wiring that unpacks each incoming
 * argument list, calls the implementation and sends back a reply. setMessageHandlers builds one
 * BasicMessageChannel per operation from a name-to-lambda table, and every channel shares the
 * lazily created codec. A synchronous reply is a one-element list or an error list. seekTo is
 * wired separately because its implementation answers later through a callback. Passing a null api
 * clears the handlers, so registration and teardown use the same call and must use the same
 * suffix.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger

/**
 * The host side of the video player API that VideoPlayerPlugin implements: Dart calls each method
 * through a message channel of its own, which setMessageHandlers registers on the messenger.
 */
interface CvsdkVideoPlayerApi {
  fun reset()

  fun createPlayer(msg: CreateMessage): PlayerMessage

  fun dispose(player: PlayerMessage)

  fun setLooping(msg: LoopingMessage)

  fun setVolume(msg: VolumeMessage)

  fun setPlaybackSpeed(msg: PlaybackSpeedMessage)

  fun setPlaybackToken(msg: PlaybackTokenMessage)

  fun resume(player: PlayerMessage)

  fun pause(player: PlayerMessage)

  fun stop(player: PlayerMessage)

  fun suspend(player: PlayerMessage)

  fun getPlaybackPosition(player: PlayerMessage): Long

  /**
   * This method is asynchronous: its handler replies only when the implementation invokes
   * callback, and a failed Result is turned into an error list.
   */
  fun seekTo(msg: PositionMessage, callback: (Result<Unit>) -> Unit)

  fun selectTrack(player: PlayerMessage, trackId: Long)

  fun deselectTrack(player: PlayerMessage, trackId: Long)

  fun onOrientationChanged(player: PlayerMessage, orientation: PlayerOrientation)

  fun setMixWithOthers(msg: MixWithOthersMessage)

  companion object {
    /** The codec of this API's channels. */
    val codec: io.flutter.plugin.common.MessageCodec<Any?> by lazy { MessageCodec }

    /** A Dart int: an Int when it fits 32 bits, else a Long. */
    private fun long(value: Any?): Long = if (value is Int) value.toLong() else value as Long

    /** Registers the handlers of [api] on the messenger, or clears them when [api] is null. */
    @JvmOverloads
    fun setMessageHandlers(binaryMessenger: BinaryMessenger, api: CvsdkVideoPlayerApi?, messageChannelSuffix: String = "") {
      // With suffix "main", channel names end in ".main"; an empty suffix leaves the base names
      // unchanged.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      // Each handler answers its result in a one-element list ([null] for none), or the error list.
      val handlers: Map<String, (CvsdkVideoPlayerApi, List<Any?>) -> Any?> = linkedMapOf(
        "reset" to { a, _ -> a.reset() },
        "createPlayer" to { a, args -> a.createPlayer(args[0] as CreateMessage) },
        "dispose" to { a, args -> a.dispose(args[0] as PlayerMessage) },
        "setLooping" to { a, args -> a.setLooping(args[0] as LoopingMessage) },
        "setVolume" to { a, args -> a.setVolume(args[0] as VolumeMessage) },
        "setPlaybackSpeed" to { a, args -> a.setPlaybackSpeed(args[0] as PlaybackSpeedMessage) },
        "setPlaybackToken" to { a, args -> a.setPlaybackToken(args[0] as PlaybackTokenMessage) },
        "resume" to { a, args -> a.resume(args[0] as PlayerMessage) },
        "pause" to { a, args -> a.pause(args[0] as PlayerMessage) },
        "stop" to { a, args -> a.stop(args[0] as PlayerMessage) },
        "suspend" to { a, args -> a.suspend(args[0] as PlayerMessage) },
        "getPlaybackPosition" to { a, args -> a.getPlaybackPosition(args[0] as PlayerMessage) },
        "selectTrack" to { a, args -> a.selectTrack(args[0] as PlayerMessage, long(args[1])) },
        "deselectTrack" to { a, args -> a.deselectTrack(args[0] as PlayerMessage, long(args[1])) },
        "onOrientationChanged" to { a, args ->
          a.onOrientationChanged(args[0] as PlayerMessage, PlayerOrientation.ofRaw(long(args[1]).toInt())!!)
        },
        "setMixWithOthers" to { a, args -> a.setMixWithOthers(args[0] as MixWithOthersMessage) },
      )
      // Each table entry gets its own channel, named by appending the method name and the suffix
      // to the shared prefix; the linked map keeps registration in table order.
      handlers.forEach { (method, handler) ->
        val channel = BasicMessageChannel<Any?>(
          binaryMessenger, "dev.flutter.pigeon.video_player_cvsdk.CvsdkVideoPlayerApi.$method$separatedMessageChannelSuffix", codec
        )
        // With a null api, each channel is given a null handler, which unregisters it.
        channel.setMessageHandler(api?.let {
          BasicMessageChannel.MessageHandler { message, reply ->
            val wrapped: List<Any?> = try {
              // A null message becomes an empty list, so reset still runs; methods that read
              // args[0] then throw and are answered from the catch.
              val value = handler(it, (message as List<Any?>?) ?: emptyList())
              // Methods that return Unit reply [null], so the Unit object never passes through the
              // codec.
              listOf(if (value == Unit) null else value)
            } catch (exception: Throwable) {
              // Any Throwable becomes the error reply instead of escaping the handler. That covers
              // a ClassCastException from a mistyped argument and the NullPointerException raised
              // when PlayerOrientation.ofRaw returns null.
              exception.toErrorList()
            }
            reply.reply(wrapped)
          }
        })
      }
      // seekTo answers through its callback.
      val seekChannel = BasicMessageChannel<Any?>(
        binaryMessenger, "dev.flutter.pigeon.video_player_cvsdk.CvsdkVideoPlayerApi.seekTo$separatedMessageChannelSuffix", codec
      )
      seekChannel.setMessageHandler(api?.let {
        BasicMessageChannel.MessageHandler { message, reply ->
          try {
            // Unlike the generic path, a null message fails this cast and is answered from the
            // catch.
            it.seekTo((message as List<Any?>)[0] as PositionMessage) { result ->
              val error = result.exceptionOrNull()
              // A reply is sent each time the callback is invoked; a success carries [null].
              reply.reply(if (error != null) error.toErrorList() else listOf(null))
            }
          } catch (exception: Throwable) {
            reply.reply(exception.toErrorList())
          }
        }
      })
    }
  }
}
