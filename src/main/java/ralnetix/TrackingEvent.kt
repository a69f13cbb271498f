/*
 * Sealed tracking events: content and session ones pair an ID with a tracking type, ad ones an ad
 * ID with a quartile.
 */
package ralnetix

import ads3.QuartileEvent
import com.sky.core.player.addon.common.metadata.TrackingType

sealed class TrackingEvent {
    data class ContentEvent(val identifier: String, val trackingType: TrackingType) : TrackingEvent()
    data class SessionEvent(val id: String, val trackingType: TrackingType) : TrackingEvent()
    data class AdQuartileEvent(val adId: String, val quartile: QuartileEvent) : TrackingEvent()
}
