/*
 * Connects a Player to ad playback state for multi-period ad insertion. AlternateContentLoader
 * delivers ad breaks, and the callback then rebuilds the AdEventTracker and AdPlaybackStateHolder
 * on the main dispatcher, re-seeks the player around the breaks and notifies the ads listener.
 * Player callbacks pass the current ad group and ad index to the tracker. Position getters use
 * AdPositionCalculator to map raw player positions to combined positions. setPlayer or
 * attachPlayer supplies the player, onPeriodPrepared supplies the listener used by every
 * notifyListener call, and release ends the alternate-content subscription.
 */
package com.comcast.helio.ads.insert

import android.net.Uri
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSpec
import com.comcast.helio.ads.AlternateContentLoader
import com.comcast.helio.ads.SignalFetcher
import com.comcast.helio.hacks.multiperiodads.MultiPeriodAdsMediaSource
import com.comcast.helio.hacks.multiperiodads.MultiPeriodAdsPlayer
import com.comcast.helio.hacks.multiperiodads.MultiPeriodAdsPlayer.MultiPeriodAdsListener
import com.comcast.helio.subscription.EventSubscriptionManager
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

internal class HelioAdsLoader(
    private val eventSubscriptionManager: EventSubscriptionManager,
    asyncAltContentProvider: SignalFetcher,
    initialPositionMs: Long,
    adId: Any
) : MultiPeriodAdsPlayer, Player.Listener, CompanionAdData {

    private var player: Player? = null
    private var adPlayback: AdPlaybackStateHolder? = null
    private var adsListener: MultiPeriodAdsListener? = null
    private var adEventCallbacks: AdEventTracker? = null
    /**
     * Turns positions between raw player values, content time and combined ad-plus-content time,
     * based on adPlayback.
     */
    private val positionMapper = AdPositionCalculator()

    /**
     * Snapshots returned by getAdjustedPositionMs while no player is attached.
     */
    private var lastPositionMs = 0L
    private var lastBufferedPositionMs = 0L
    /**
     * The last position chosen when breaks were applied. It keeps a repeat delivery from seeking
     * to the same target again.
     */
    private var seekPositionMs = 0L
    private val adIds = mutableListOf<String>()

    val bufferedPositionMs: Long
        get() = getAdjustedPositionMs(isBuffered = true)

    /**
     * Is 0 until the first ad breaks arrive and adPlayback exists.
     */
    val adsTotalDurationMs: Long
        get() = adPlayback?.let { playback -> positionMapper.getDurationUs(playback) } ?: 0L

    val unbufferedPositionMs: Long
        get() = getAdjustedPositionMs(isBuffered = false)

    private val altContentHandler =
        AlternateContentLoader(asyncAltContentProvider, eventSubscriptionManager) { adBreaks ->
            runBlocking {
                // runBlocking returns once this job is launched, not when it finishes, because the
                // job belongs to its own main-thread scope.
                CoroutineScope(Dispatchers.Main).launch {
                    val adBreakIds = adBreaks.map { it.adBreakIdValue }
                    // A repeat delivery of the same non-empty break ids is ignored. Only a new
                    // list, or the first one, rebuilds the tracker and playback state. New ids
                    // replace adIds.
                    if (adIds != adBreakIds || adIds.isEmpty()) {
                        adIds.clear()
                        adIds.addAll(adBreakIds)
                        adEventCallbacks = AdEventTracker(
                            eventSubscriptionManager,
                            adBreakIds,
                            adBreaks.map { it.adsList.map { adUnit -> adUnit.adIdValue } },
                            ::selectAd
                        )
                        adPlayback = AdPlaybackStateHolder(adId, adBreaks)
                        // Passing false skips the in-group seek and only marks the breaks that
                        // come before the remapped initial position as skipped.
                        var newPositionMs = seekWithAdBreaks(initialPositionMs, false)
                        val currentPositionMs = this@HelioAdsLoader.positionMs

                        // The player seeks to the remapped start only when remapping moved it and
                        // it differs from the last applied target. Otherwise, if playback has
                        // already moved away from the remapped start, the current position is
                        // remapped and sought to.
                        if (initialPositionMs != newPositionMs && newPositionMs != seekPositionMs) {
                            seekPlayerToPosition(newPositionMs)
                        } else if (currentPositionMs > 0 && currentPositionMs != newPositionMs) {
                            newPositionMs = seekWithAdBreaks(currentPositionMs, false)
                            seekPlayerToPosition(newPositionMs)
                        }

                        seekPositionMs = newPositionMs

                        adPlayback?.notifyListener(adsListener)
                    }
                }
            }
        }

	/**
	 * The player wrapper attaches its player here, as an ads loader is given its player.
	 */
	override fun attachPlayer(player: Player) = setPlayer(player)

	/**
	 * Moves this listener from the old player to the new one and resets the snapshots. Passing
	 * null detaches the player.
	 */
	override fun setPlayer(player: Player?) {
		this.player?.removeListener(this)
		this.player = player
		lastPositionMs = 0
		lastBufferedPositionMs = 0
		player?.addListener(this)
	}

	@Deprecated("Deprecated in Java")
	override fun onPositionDiscontinuity(reason: Int) {
		player?.let { exoPlayer ->
			adEventCallbacks?.onPositionDiscontinuity(
				reason,
				exoPlayer.currentAdGroupIndex,
				exoPlayer.currentAdIndexInAdGroup,
				exoPlayer.isPlayingAd
			)
		}
	}

	@Deprecated("Deprecated in Java")
	override fun onPlayerStateChanged(
		playWhenReady: Boolean,
		playbackState: Int
	) {
		player?.let { exoPlayer ->
			adEventCallbacks?.onAdPositionChanged(
				exoPlayer.currentAdGroupIndex,
				exoPlayer.currentAdIndexInAdGroup,
				exoPlayer.isPlayingAd
			)
		}
	}

	override fun onPeriodPrepared(
		adsMediaSource: MultiPeriodAdsMediaSource?,
		adsId: Any?,
		eventListener: MultiPeriodAdsListener?
	) {
		// This listener receives every later notifyListener call from adPlayback.
		adsListener = eventListener
	}

	override fun addListener(
		adsMediaSource: MultiPeriodAdsMediaSource?,
		eventListener: MultiPeriodAdsListener?
	) {
		// Takes position snapshots; the passed eventListener is not stored here.
		lastPositionMs = getAdjustedPositionMs(isBuffered = false)
		lastBufferedPositionMs = getAdjustedPositionMs(isBuffered = true)
	}

	override fun setSupportedContentTypes(vararg contentTypes: Int) {
	}

	override fun onLoadError(
		adsMediaSource: MultiPeriodAdsMediaSource?,
		adGroupIndex: Int,
		adIndexInAdGroup: Int,
		exception: IOException
	) {
		adPlayback?.let { playback ->
			val adUri = playback.getAdUris(adGroupIndex)[adIndexInAdGroup]
			adsListener?.onLoadStarted(
				MultiPeriodAdsMediaSource.AdLoadInfo.fromException(exception),
				DataSpec(adUri ?: Uri.EMPTY)
			)

			// markAdError decides whether the tracker hears of this error; the listener is
			// notified either way.
			val shouldMarkAdBreakError = playback.markAdError(adGroupIndex, adIndexInAdGroup)
			if (shouldMarkAdBreakError) {
				adEventCallbacks?.onAdLoadError(adGroupIndex, adIndexInAdGroup, exception)
			}

			playback.notifyListener(adsListener)
		}
	}

	override fun onPeriodEnded(adsMediaSource: MultiPeriodAdsMediaSource?, adGroupIndex: Int, adIndexInAdGroup: Int) {
	}

	/**
	 * Only the subscription, player and listener are cleared; adPlayback and the tracker stay in
	 * place.
	 */
	override fun release() {
		altContentHandler.unsubscribe()
		player?.removeListener(this)
		player = null
		adsListener = null
	}

	/**
	 * Takes a content position in milliseconds and returns the position to seek to, after ad
	 * groups are marked and any position that falls exactly on a break is nudged off it.
	 */
	public fun seekWithAdBreaks(positionMs: Long, performBreakConditioning: Boolean = true): Long {
		val newSeekPosition = positionMapper.getAdSeekPosition(
			Util.msToUs(positionMs),
			adPlayback
		)

		applySeekParameters(newSeekPosition, performBreakConditioning)

		return adjustPositionForAd(Util.usToMs(newSeekPosition.seekPositionInContentUs))
	}

	private val positionMs: Long
		get() = player?.currentPosition ?: adsTotalDurationMs

	/**
	 * The playback state is reset first, then walked by group. The target group is sought within
	 * only when conditioning is on, and every other group whose time is before the content seek
	 * position is skipped. For example, with groups at 0 s, 60 s and 120 s, a content seek of 90 s
	 * and conditioning off, groups 0 and 1 are skipped and group 2 stays.
	 */
	private fun applySeekParameters(adjustedSeekParameters: AdSeekPosition, performBreakConditioning: Boolean) {
		adPlayback?.let { playbackState ->
			playbackState.resetAdPlaybackState()
			playbackState.durationsUs.forEachIndexed { index, breakTimeUs ->
				if (index == adjustedSeekParameters.adGroupIndex && performBreakConditioning) {
					playbackState.seekWithinAdGroup(index, adjustedSeekParameters.seekPositionInAdGroupUs)
				} else if (breakTimeUs < adjustedSeekParameters.seekPositionInContentUs) {
					playbackState.skipAdGroup(index)
				}
			}
			playbackState.notifyListener(adsListener)
		}
	}

	private fun getAdjustedPositionMs(isBuffered: Boolean): Long {
		player?.let { exoPlayer ->
			return positionMapper.toCombinedPositionUs(
				adPlayback,
				exoPlayer.isPlayingAd,
				if (isBuffered) exoPlayer.bufferedPosition else exoPlayer.currentPosition,
				exoPlayer.contentPosition,
				exoPlayer.currentAdGroupIndex,
				exoPlayer.currentAdIndexInAdGroup
			)
		}
		// Without a player, the last snapshot is returned: 0 after setPlayer until
		// addListener runs.
		return if (isBuffered) lastBufferedPositionMs else lastPositionMs
	}

	// A position that lands exactly on an ad break is moved to just before it.
	private fun adjustPositionForAd(adjustedPositionMs: Long): Long {
		var currentAdjustedPositionMs = adjustedPositionMs
		adPlayback?.durationsUs?.let { breakTimesUs ->
			breakTimesUs.forEach { adBreakTimeUs ->
				if (Util.usToMs(adBreakTimeUs) == currentAdjustedPositionMs) {
					// Returns on the first match. A break at 30,000,000 us matched at 30000 ms
					// gives 29999, and a match at 0 gives -1000.
					currentAdjustedPositionMs -= if (currentAdjustedPositionMs <= 0) 1000L else 1L
					return currentAdjustedPositionMs
				}
			}
		}
		return currentAdjustedPositionMs
	}

	private fun seekPlayerToPosition(positionMs: Long) {
		player?.seekTo(positionMs)
	}

	/**
	 * Given to AdEventTracker as its selection callback. It marks the ad played, moves content to
	 * 0, notifies the listener, and returns false when no playback state exists.
	 */
	private fun selectAd(adBreakIndex: Int, adIndexInAdGroup: Int): Boolean {
		adPlayback?.let { playback ->
			val hasSelectedAd = playback.markAdAsPlayed(adBreakIndex, adIndexInAdGroup)
			playback.seekContentTo(0)
			playback.notifyListener(adsListener)
			return hasSelectedAd
		}
		return false
	}

}
