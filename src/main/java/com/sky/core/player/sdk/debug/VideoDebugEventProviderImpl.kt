/*
 * Turns video engine subscription events into PlayerListener calls for debug output, and replays
 * the latest state to listeners that join late. The init block routes each engine event type to a
 * report method. That method builds one listener call and passes it to dispatchEvent, which runs
 * the call on every current listener and stores it under a key. addListener then replays every
 * stored call to the new listener, so it starts with the most recent value of each kind. Track and
 * bitrate events are keyed per track type (0 video, 1 audio), so the video and audio entries
 * survive side by side.
 */
package com.sky.core.player.sdk.debug

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import com.comcast.helio.api.HelioVideoEngineBuilder
import com.comcast.helio.api.player.BufferStallException
import com.comcast.helio.api.player.BufferUnderrunException
import com.comcast.helio.subscription.BandwidthSample
import com.comcast.helio.subscription.BufferState
import com.comcast.helio.subscription.CacheStats
import com.comcast.helio.subscription.Dimensions
import com.comcast.helio.subscription.DrmInfo
import com.comcast.helio.subscription.DroppedFrames
import com.comcast.helio.subscription.ErrorEvent
import com.comcast.helio.subscription.FrameRateChanged
import com.comcast.helio.subscription.MediaDuration
import com.comcast.helio.subscription.PlaybackSpeedChangedEvent
import com.comcast.helio.subscription.PlaybackStateChangedEvent
import com.comcast.helio.subscription.PlayerState
import com.comcast.helio.subscription.TrackBitrateChanged
import com.comcast.helio.subscription.TracksChanged
import com.comcast.helio.subscription.VideoSizeChanged
import com.sky.core.player.sdk.common.PlaybackState
import strings.StringDecoder

/**
 * Subscriptions are made at construction, and dispatchEvent stores calls even with no listeners,
 * so events emitted before the first addListener are still kept for replay.
 */
internal class VideoDebugEventProviderImpl(
    videoEngineBuilder: HelioVideoEngineBuilder,
) : PlayerListenerRegistry {

    /**
     * This is a list, so a listener added twice is called twice per event, and removeListener
     * drops only one copy.
     */
    private val listeners = mutableListOf<PlayerListener>()
    /**
     * Holds the latest call per event key. mutableMapOf keeps insertion order, and overwriting a
     * key keeps its first position, so replay runs in the order each key was first seen, not the
     * order of the latest events.
     */
    private val handlers = mutableMapOf<String, (PlayerListener) -> Unit>()

    /**
     * Registers fourteen handlers, one per engine event type; the type argument says which event
     * each report method receives.
     */
    init {
        videoEngineBuilder.subscribe<TrackBitrateChanged> { reportPlayerState(it) }
        videoEngineBuilder.subscribe<BandwidthSample> { reportAbrChange(it) }
        videoEngineBuilder.subscribe<DrmInfo> { reportResolutionChange(it) }
        videoEngineBuilder.subscribe<DroppedFrames> { reportDrmEvent(it) }
        videoEngineBuilder.subscribe<MediaDuration> { reportMetadata(it) }
        videoEngineBuilder.subscribe<FrameRateChanged> { reportSubscriptionEvent(it) }
        videoEngineBuilder.subscribe<CacheStats> { reportPlaybackMetrics(it) }
        videoEngineBuilder.subscribe<PlaybackStateChangedEvent> { reportPlaybackStatus(it) }
        videoEngineBuilder.subscribe<Dimensions> { reportSeek(it) }
        videoEngineBuilder.subscribe<TracksChanged> { reportTracks(it) }
        videoEngineBuilder.subscribe<VideoSizeChanged> { reportTimeEvent(it) }
        videoEngineBuilder.subscribe<ErrorEvent> { reportPlaybackError(it) }
        videoEngineBuilder.subscribe<PlaybackSpeedChangedEvent> { reportCueEvent(it) }
        videoEngineBuilder.subscribe<BufferState> { reportBufferEvent(it) }
    }

    private fun reportTracks(event: TracksChanged) {
        // Walks every group and reports only the tracks the engine marks as selected; a track
        // whose type maps to null is skipped.
        for (group in event.tracks.getGroups()) {
            val trackCount = group.length
            for (trackIndex in 0 until trackCount) {
                if (group.isTrackSelected(trackIndex)) {
                    val format = group.getTrackFormat(trackIndex)
                    // If one event selects two tracks of the same type, current listeners hear
                    // both, but only the later one is kept for replay.
                    when (val trackType = getTrackType(format)) {
                        0 -> {
                            // Keyed by track type, so a late listener hears only the latest
                            // selected track of each type.
                            dispatchEvent("${TracksChanged::class.java.simpleName}-$trackType") {
                                it.onTrackSelected(
                                    type = trackType,
                                    id = format.label ?: StringDecoder.decode(18717),
                                    codec = format.language ?: StringDecoder.decode(18717),
                                    secure = format.drmInitData != null,
                                    properties = emptyMap(),
                                )
                            }
                        }

                        // Audio puts the accessibility channel into properties under a decoded
                        // key, while video sends an empty map; in both branches label fills id and
                        // language fills codec, each falling back to a decoded string.
                        1 -> {
                            dispatchEvent("${TracksChanged::class.java.simpleName}-$trackType") {
                                it.onTrackSelected(
                                    type = trackType,
                                    id = format.label ?: StringDecoder.decode(18722),
                                    codec = format.language ?: StringDecoder.decode(18722),
                                    secure = format.drmInitData != null,
                                    properties = mapOf(StringDecoder.decode(18723) to format.accessibilityChannel),
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    private fun reportSubscriptionEvent(event: FrameRateChanged) {
        dispatchEvent(event::class.java.simpleName) {
            it.onFrameRate(fps = event.fps)
        }
    }
    private fun reportTimeEvent(event: VideoSizeChanged) {
        dispatchEvent(event::class.java.simpleName) {
            it.onVideoSize(
                width = event.width,
                height = event.height,
                aspectRatio = event.pixelWidthHeightRatio,
            )
        }
    }
    /**
     * Only the two buffer exceptions are reported: underrun sends active=true and stall sends
     * active=false, both with the exception's available and bufferInMs values. Any other cause is
     * ignored. Keys are the exception class names, so a late listener can receive both a stall
     * entry and an underrun entry.
     */
    private fun reportPlaybackError(event: ErrorEvent) {
        when (val exception = event.cause) {
            is BufferUnderrunException -> {
                dispatchEvent(exception::class.java.simpleName) {
                    it.onMemoryState(active = true, availableMemory = exception.available, maxBufferMs = exception.bufferInMs)
                }
            }

            is BufferStallException -> {
                dispatchEvent(exception::class.java.simpleName) {
                    it.onMemoryState(active = false, availableMemory = exception.available, maxBufferMs = exception.bufferInMs)
                }
            }
        }
    }

    /**
     * Notifies current listeners first, then stores the call so later listeners can replay it. The
     * lambda captures the event, so replay delivers the same values rather than a fresh read, and
     * a repeated name replaces the earlier call.
     */
    private fun dispatchEvent(eventName: String, event: (PlayerListener) -> Unit) {
        listeners.forEach(event)

        // register the last event by name
        handlers[eventName] = event
    }

    /**
     * Returns null when the MIME type is missing or is neither video nor audio, for example a text
     * track, and callers skip such tracks.
     */
    private fun getTrackType(format: Format): Int? {
        // infer source type from format: 0 = video, 1 = audio
        return format.sampleMimeType?.let {
            when {
                MimeTypes.isVideo(it) -> 0
                MimeTypes.isAudio(it) -> 1
                else -> null
            }
        }
    }

    /**
     * Passes the five cache counters by position, so their order must match the parameters of
     * onMemoryUsage.
     */
    private fun reportPlaybackMetrics(event: CacheStats) {
        dispatchEvent(event::class.java.simpleName) {
            it.onMemoryUsage(event.totalBytesAllocatedAlias, event.totalBytesReserved, event.cacheSizeInBytes, event.totalBytesInMemory, event.totalBytesInCache)
        }
    }

    private fun reportAbrChange(event: BandwidthSample) {
        dispatchEvent(event::class.java.simpleName) {
            it.onBandwidth(event.bandwidthBpsValue)
        }
    }

    /**
     * Maps engine track types onto the same 0/1 codes as getTrackType. For example, a video
     * bitrate change is keyed TrackBitrateChanged-0 and an audio one TrackBitrateChanged-1, so
     * both are replayed. Other track types are dropped.
     */
    private fun reportPlayerState(event: TrackBitrateChanged) {
        val t = when (event.trackType) {
            C.TRACK_TYPE_VIDEO -> 0
            C.TRACK_TYPE_AUDIO -> 1
            else -> null
        }

        t?.let { trackId ->
            dispatchEvent("${TrackBitrateChanged::class.java.simpleName}-$trackId") {
                it.onBitrate(event.bitrate, trackId)
            }
        }
    }

    /**
     * Passes the buffered, minimum and maximum values by position, in that order.
     */
    private fun reportBufferEvent(event: BufferState) {
        dispatchEvent(event::class.java.simpleName) {
            it.onBufferConfig(event.bufferedDurationMsValue, event.minBufferMsValue, event.maxBufferMsValue)
        }
    }

    private fun reportResolutionChange(event: DrmInfo) {
        dispatchEvent(event::class.java.simpleName) {
            it.onDrmInfo(event.provider, event.securityLevel, event.hdcpLevel, event.maxHdcpLevel)
        }
    }

    private fun reportDrmEvent(event: DroppedFrames) {
        dispatchEvent(event::class.java.simpleName) {
            it.onFramesDropped(event.droppedFrames)
        }
    }

    private fun reportMetadata(event: MediaDuration) {
        dispatchEvent(event::class.java.simpleName) {
            it.onDuration(duration = event.durationMsValue)
        }
    }

    /**
     * READY splits on playWhenReady, so READY with playWhenReady false becomes PAUSED. The when
     * has no else, so a new PlayerState value needs its own branch here.
     */
    private fun reportPlaybackStatus(event: PlaybackStateChangedEvent) {
        val mappedState = when (event.newPlaybackState) {
            PlayerState.READY -> if (event.playWhenReady) PlaybackState.PLAYING else PlaybackState.PAUSED
            PlayerState.BUFFERING -> PlaybackState.REBUFFERING
            PlayerState.IDLE -> PlaybackState.STOPPED
            PlayerState.ENDED -> PlaybackState.FINISHED
        }
        dispatchEvent(PlaybackStateChangedEvent::class.java.simpleName) {
            it.onPlayerState(mappedState)
        }
    }

    private fun reportCueEvent(event: PlaybackSpeedChangedEvent) {
        dispatchEvent(event::class.java.simpleName) {
            it.onPlaybackSpeed(speed = event.playbackSpeed)
        }
    }

    private fun reportSeek(event: Dimensions) {
        dispatchEvent(event::class.java.simpleName) {
            it.onSurfaceSize(width = event.width, height = event.height)
        }
    }

    /**
     * Adds the listener before replaying and then replays every stored call, so it receives the
     * latest value of each event kind seen so far.
     */
    override fun addListener(listener: PlayerListener) {
        listeners.add(listener)
        handlers.entries.forEach { it.value.invoke(listener) }
    }

    /**
     * Stored calls stay in handlers after removal, so re-adding a listener replays them again.
     */
    override fun removeListener(listener: PlayerListener) {
        listeners.remove(listener)
    }
}
