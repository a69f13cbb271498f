/*
 * Listens to a media3 Player and turns each media item transition into ad-break events posted
 * through an EventSubscriptionManager. The handler keeps the current break id and ad id, read from
 * the AdBreakAdKey in the new item's ads configuration. It compares the new ids with the stored
 * ones to decide whether a break started, an ad changed within a break, or one break replaced
 * another. An item without a complete key ends tracking and detaches the player. attachPlayer must
 * be called before any callbacks arrive, and optional errored-ad data seeds the starting ids.
 */
package ads.preroll

import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import com.comcast.helio.source.dash.AdDashMediaSourceProvider
import com.comcast.helio.subscription.AdBreakEndEvent
import com.comcast.helio.subscription.AdBreakIdState
import com.comcast.helio.subscription.AdBreakInfo
import com.comcast.helio.subscription.AdBreakStartEvent
import com.comcast.helio.subscription.AdIdentifiers
import com.comcast.helio.subscription.Event
import com.comcast.helio.subscription.EventSubscriptionManager
import strings.StringDecoder

internal class LivePrerollEventHandler(
    private val eventSubscriptionManager: EventSubscriptionManager,
    private val helioErroredAdData: HelioErroredAdData? = null
) : Player.Listener {
    private var player: Player? = null
    /**
     * Starts at the errored ad's break id when one is given; otherwise it starts at a value
     * decoded from StringDecoder.
     */
    private var currentAdBreakId = helioErroredAdData?.adBreakId ?: StringDecoder.a(
        27218
    )
    private var currentAdId = helioErroredAdData?.adId ?: StringDecoder.a(
        27218
    )

    init {
        Log.d(StringDecoder.a(27222), StringDecoder.a(27219) + helioErroredAdData + StringDecoder.a(27220) + currentAdBreakId + StringDecoder.a(27221) + currentAdId)
    }

    /**
     * Removes this listener from any earlier player first, so the handler is registered on at most
     * one player at a time.
     */
    fun attachPlayer(player: Player) {
        this.player?.removeListener(this)
        this.player = player
        player.addListener(this)
    }

    /**
     * True only when the break id stays the same, the ad id differs, and the current ad id is not
     * the value StringDecoder.a(27230) decodes to. For example, current ("b1","a1") and new
     * ("b1","a2") gives true.
     */
    private fun isAdChanged(
        curAdBreakId: String?,
        newAdBreakId: String?,
        curAdId: String,
        newAdId: String?
    ): Boolean {
        return curAdBreakId == newAdBreakId && curAdId != newAdId && curAdId != StringDecoder.a(
            27230
        )
    }

    /**
     * True when the current break id is not the decoded value and differs from the new one.
     */
    private fun isBreakChanged(curAdBreakId: String, newAdBreakId: String): Boolean {
        return curAdBreakId != StringDecoder.a(27229) && curAdBreakId != newAdBreakId
    }

    /**
     * True only when the current break id equals the decoded value and the new id differs from it.
     */
    private fun isBreakStarting(
        curAdBreakId: String,
        newAdBreakId: String?
    ): Boolean {
        return newAdBreakId != curAdBreakId && curAdBreakId == StringDecoder.a(
            27223
        )
    }

    /**
     * True when the new break id is null and the current one is not the decoded value.
     */
    private fun isBreakEnding(
        curAdBreakId: String,
        newAdBreakId: String?
    ): Boolean {
        return curAdBreakId != StringDecoder.a(
            27224
        ) && newAdBreakId == null
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        Log.d(StringDecoder.a(27232), StringDecoder.a(27231) + isPlaying)
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        val adMetadata: AdDashMediaSourceProvider.AdBreakAdKey? = getAdMetadata(mediaItem)
        val adBreakId = adMetadata?.adBreakId
        val adId = adMetadata?.adId

        Log.d(StringDecoder.a(27238), StringDecoder.a(27234) + currentAdBreakId + StringDecoder.a(27235) + adBreakId + StringDecoder.a(27236) + currentAdId + StringDecoder.a(27237) + adId)

        // A missing break id or ad id means the new item has no complete AdBreakAdKey, so tracking
        // stops here.
        if(adId == null || adBreakId == null) {
            // The old ids are copied before the reset because the events below must name the ad
            // just left.
            val curAdBreakId = currentAdBreakId
            val curAdId = currentAdId

            currentAdId = StringDecoder.a(27239)
            currentAdBreakId = StringDecoder.a(27239)

            // When only the ad id is null, adBreakId is non-null, so isBreakEnding is false and no
            // end event is sent.
            if(isBreakEnding(curAdBreakId, adBreakId)) {
                reportAdEnd(curAdBreakId, curAdId)
                emitEvent( AdBreakEndEvent(adBreakId = curAdBreakId) )
            }

            // AdBreakIdState is posted with the previous break id on every exit, even when no end
            // was reported. After that the player is detached, and later transitions are ignored
            // until attachPlayer is called again.
            emitEvent( AdBreakIdState(curAdBreakId) )
            detachPlayer()
        }
        else {
            val curAdBreakId = currentAdBreakId
            val curAdId = currentAdId

            currentAdBreakId = adBreakId
            currentAdId = adId

            // The checks run in order: a start first, then an ad change in the same break, then a
            // switch of break. For example, current ("b1","a1") and new ("b2","c1") match only the
            // last check. That check reports the end of a1, ends b1, starts b2 and sends info for
            // c1. When both ids are unchanged, nothing is posted.
            if(isBreakStarting(curAdBreakId, adBreakId)) {
                emitEvent( AdBreakStartEvent(adBreakId = adBreakId ) )
                emitEvent( AdBreakInfo(adBreakId, adId) )
            }
            else if(isAdChanged(curAdBreakId, adBreakId, curAdId, adId)) {
                reportAdEnd(curAdBreakId, curAdId)
                // Here curAdBreakId equals adBreakId, so both name the same break.
                emitEvent( AdBreakInfo(curAdBreakId, adId) )
            }
            else if(isBreakChanged(curAdBreakId, adBreakId)) {
                reportAdEnd(curAdBreakId, curAdId)
                emitEvent( AdBreakEndEvent(curAdBreakId) )
                emitEvent( AdBreakStartEvent(adBreakId ) )
                emitEvent( AdBreakInfo(adBreakId, adId) )
            }
        }
    }

    /**
     * The ad matching helioErroredAdData is only logged, and every other ad posts AdIdentifiers.
     */
    private fun reportAdEnd(adBreakId: String, adId: String) {
        if (helioErroredAdData != null && helioErroredAdData.adBreakId == adBreakId && helioErroredAdData.adId == adId)
            Log.d(StringDecoder.a(27228), StringDecoder.a(27225) + adBreakId + StringDecoder.a(
                27226
            ) + adId + StringDecoder.a(27227))
        else
            emitEvent(
                AdIdentifiers(
                adBreakId, adId)
            )
    }

    private fun detachPlayer() {
        player?.removeListener(this)
        player = null
    }

    /**
     * Returns null when the item, its local configuration or its ads configuration is missing, or
     * when adsId is not an AdBreakAdKey.
     */
    private fun getAdMetadata(mediaItem: MediaItem?): AdDashMediaSourceProvider.AdBreakAdKey? {
        return mediaItem?.localConfiguration?.adsConfiguration?.adsId as? AdDashMediaSourceProvider.AdBreakAdKey
    }

    private fun emitEvent(
        event: Event
    ) {
        eventSubscriptionManager.post(event)
    }

    companion object {
        private val TAG = StringDecoder.a(LivePrerollEventHandler::class.java, 737)
    }
}
