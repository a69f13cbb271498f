/*
 * Bridges Flutter video-player messages to native CvsdkVideoPlayer instances. Engine attach
 * registers a platform view factory and stores the binding. The later activity attach installs
 * this object as the message handler, so createPlayer works only after both attaches. createPlayer
 * takes an id from a counter, stores the player in the shared players map, and returns the id.
 * Every other per-player call looks the player up again by the id its message carries, and
 * dispose, reset and engine detach release players.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk

import android.app.Activity
import com.welravel.skystore.ui.plugins.videoplayercvsdk.fluttersync.PositionMs
import com.welravel.skystore.ui.plugins.videoplayercvsdk.player.CvsdkVideoPlayer
import com.welravel.skystore.ui.plugins.videoplayercvsdk.player.PlayerFlag
import com.welravel.skystore.ui.plugins.videoplayercvsdk.player.PlaybackRequest
import com.sky.core.player.sdk.addon.conviva.ConvivaConfiguration
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import app.nativeview.NativePlatformView
import app.nativeview.NativeViewFactory

/**
 * Android platform implementation of the VideoPlayerPlugin.
 */
class VideoPlayerPlugin : CvsdkVideoPlayerApi, FlutterPlugin, ActivityAware {
  /**
   * Its two methods install this plugin, or null to remove the handlers, through
   * CvsdkVideoPlayerApi.setMessageHandlers; both throw NullPointerException when given a null
   * messenger.
   */
  class PluginAttachment(activity: Activity, binaryMessenger: BinaryMessenger) {
    val activity: Activity = activity
    val binaryMessenger: BinaryMessenger = binaryMessenger

    fun setMethodCallHandler(methodCallHandler: VideoPlayerPlugin?, messenger: BinaryMessenger?) {
      CvsdkVideoPlayerApi.setMessageHandlers(messenger!!, methodCallHandler)
    }

    fun clearMethodCallHandler(messenger: BinaryMessenger?) {
      CvsdkVideoPlayerApi.setMessageHandlers(messenger!!, null)
    }
  }

  /**
   * The attachment interface for configuring the plugin and for accessing
   * the [Activity] when it later becomes available.
   */
  private lateinit var attachment: PluginAttachment

  /**
   * Set by onAttachedToEngine and read by onAttachedToActivity; while it is null, activity attach
   * does nothing.
   */
  private var flutterBinding: FlutterPlugin.FlutterPluginBinding? = null
  /**
   * Shared by the platform view factory and every handler; keys are PositionMs built from the Long
   * player id, so lookups rely on keys from the same id matching.
   */
  private val players = ConcurrentHashMap<PositionMs, CvsdkVideoPlayer>()
  /**
   * Only setMixWithOthers writes its enabled flag; nothing in this class reads it.
   */
  private val pendingEvents = PlayerFlag()

  /**
   * A pre-incremented [Long] counter used to distinguish players.
   *
   * Should only be accessed using [AtomicLong.incrementAndGet]
   * to ensure thread safety.
   */
  private val nextPlayerId = AtomicLong()

  // Releases all player instances.
  private fun releaseAllPlayers() {
    // If a release throws, clear is not reached and every entry stays in the map.
    players.values.forEach { it.release() }
    players.clear()
  }

  /**
   * Extension method on [ConcurrentHashMap] for getting an instance by key.
   *
   * Throws [IllegalArgumentException] if there is no instance for the given key.
   *
   * @param key the key of the instance to get
   * @return the instance
   */
  private fun <T : Any, R : Any> ConcurrentHashMap<T, R>.getPlayer(key: T): R =
      this[key] ?: throw IllegalArgumentException("${cl.i_2.a(16508)}$key")

  private fun registerPlatformView(binding: FlutterPlugin.FlutterPluginBinding) {
    val registry = binding.platformViewRegistry
    // Resolves a view key to that player's playbackSurface, so a view can be requested only after
    // createPlayer has stored the player; an unknown key throws from getPlayer.
    val factory = NativeViewFactory { key: PositionMs -> players.getPlayer(key).playbackSurface }
    registry.registerViewFactory(cl.i_2.a(16509), factory)
  }

  override fun reset() {
    timber.log.Timber.d(cl.i_2.a(16511), *emptyArray<Any?>())
    releaseAllPlayers()
  }

  override fun getPlaybackPosition(player: PlayerMessage): Long {
    // An unknown id throws IllegalArgumentException back to the caller, as in the other per-player
    // handlers, rather than returning a default.
    return players.getPlayer(PositionMs(player.playerId)).playbackPosition
  }

  override fun onOrientationChanged(player: PlayerMessage, orientation: PlayerOrientation) {
    players.getPlayer(PositionMs(player.playerId)).onOrientationChanged(orientation)
  }

  override fun setPlaybackToken(msg: PlaybackTokenMessage) {
    throw NotImplementedError(cl.i_2.a(16516))
  }

  override fun selectTrack(player: PlayerMessage, trackId: Long) {
    players.getPlayer(PositionMs(player.playerId)).selectTrack(trackId)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    // If the activity arrives before the engine binding is stored, no handlers are set and
    // attachment stays uninitialized.
    val flutterBinding = this.flutterBinding
    if (flutterBinding != null) {
      attachment = PluginAttachment(binding.activity, flutterBinding.binaryMessenger)
      attachment.setMethodCallHandler(this, flutterBinding.binaryMessenger)
    }
  }

  override fun setPlaybackSpeed(msg: PlaybackSpeedMessage) {
    timber.log.Timber.d(cl.i_2.a(16522), *emptyArray<Any?>())
  }

  override fun onDetachedFromActivityForConfigChanges() {
  }

  override fun stop(player: PlayerMessage) {
    players.getPlayer(PositionMs(player.playerId)).stop()
  }

  override fun onDetachedFromActivity() {
  }

  override fun seekTo(msg: PositionMessage, callback: (Result<Unit>) -> Unit) {
    // Unlike the other handlers, errors here, including an unknown id, are caught by runCatching
    // and handed to the callback as a failed Result.
    callback(runCatching {
      players.getPlayer(PositionMs(msg.playerId)).seekTo(msg.position)
    })
  }

  override fun resume(player: PlayerMessage) {
    players.getPlayer(PositionMs(player.playerId)).resume()
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
  }

  override fun suspend(player: PlayerMessage) {
    players.getPlayer(PositionMs(player.playerId)).suspend()
  }

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    timber.log.Timber.d("${cl.i_2.a(16530)}$this")
    registerPlatformView(binding)
    flutterBinding = binding
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    timber.log.Timber.d("${cl.i_2.a(16532)}$this")
    // Handlers are cleared only when onAttachedToActivity has set attachment.
    if (::attachment.isInitialized) {
      attachment.clearMethodCallHandler(binding.binaryMessenger)
    }
    releaseAllPlayers()
  }

  override fun setMixWithOthers(msg: MixWithOthersMessage) {
    pendingEvents.enabled = msg.mixWithOthers
  }

  /**
   * Builds a new [CvsdkVideoPlayer] instance for the given [CreateMessage].
   */
  override fun createPlayer(msg: CreateMessage): PlayerMessage {
    // The counter starts at 0 and is pre-incremented, so the first player gets 1 and the next gets
    // 2; ids are not reused after dispose.
    val trackId = nextPlayerId.incrementAndGet()
    val playerId = PositionMs(trackId)

    timber.log.Timber.d("${cl.i_2.a(16536)}$playerId${cl.i_2.a(16537)}")

    // Reading attachment requires onAttachedToActivity to have run, or the lateinit access throws
    // UninitializedPropertyAccessException. Appending the id gives each player its own channel
    // name.
    val eventChannel = io.flutter.plugin.common.EventChannel(
        attachment.binaryMessenger,
        "${cl.i_2.a(16539)}${playerId.value}"
    )

    val platformView = NativePlatformView(attachment.activity.applicationContext)

    // A missing manifest, license, asset id or audio language falls back to the same default
    // string; the start position passes unchanged.
    val manifest = msg.manifest ?: cl.i_2.a(16541)
    val license = msg.license ?: cl.i_2.a(16541)
    val playbackPosition = msg.playbackPositionSeconds
    val assetId = msg.assetId ?: cl.i_2.a(16541)
    val preferredAudioLang = msg.preferredAudioLang ?: cl.i_2.a(16541)

    val playbackRequest = PlaybackRequest(
        manifest,
        license,
        playbackPosition,
        assetId,
        preferredAudioLang
    )

    val activity = attachment.activity

    // Conviva is configured only when this entry is present; the other two entries may be absent
    // and pass as null, and a non-String value makes a cast throw ClassCastException.
    val convivaCustomerKey = msg.analyticsConfiguration.get(cl.i_2.a(16542)) as String?
    val convivaConfiguration =
      if (convivaCustomerKey != null) {
          val streamingSybConfigUrl = msg.analyticsConfiguration.get(cl.i_2.a(16543)) as String?
          val convivaAppVersionPrefix = msg.analyticsConfiguration.get(cl.i_2.a(16544)) as String?
          ConvivaConfiguration(convivaCustomerKey, streamingSybConfigUrl,
              applicationVersionPrefix = convivaAppVersionPrefix)
      } else {
          null
      }

    val player = CvsdkVideoPlayer(eventChannel, playbackRequest, platformView, activity,
        convivaConfig = convivaConfiguration)

    // Only after this store can the view factory and the handlers find the player; Flutter sends
    // back the returned id in later messages.
    players[playerId] = player
    return PlayerMessage(playerId.value)
  }

  override fun dispose(player: PlayerMessage) {
    val playerId = PositionMs(player.playerId)
    // For an unknown id, getPlayer throws before release, so a second dispose of the same id fails
    // rather than releasing twice.
    val playerToRelease = players.getPlayer(playerId)
    playerToRelease.release()
    players.remove(playerId)
  }

  override fun deselectTrack(player: PlayerMessage, trackId: Long) {
    players.getPlayer(PositionMs(player.playerId)).deselectTrack(trackId)
  }

  override fun setVolume(msg: VolumeMessage) {
    timber.log.Timber.d(cl.i_2.a(16548), *emptyArray<Any?>())
  }

  @Deprecated("Looping is handled by the Flutter code now for all platforms.", ReplaceWith("In Flutter call the setLooping method on the VideoPlayerController instance instead."))
  override fun setLooping(msg: LoopingMessage) {
    timber.log.Timber.d(cl.i_2.a(16550), *emptyArray<Any?>())
  }

  override fun pause(player: PlayerMessage) {
    players.getPlayer(PositionMs(player.playerId)).pause()
  }
}
