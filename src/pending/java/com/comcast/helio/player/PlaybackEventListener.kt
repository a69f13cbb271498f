package com.comcast.helio.player

import com.comcast.helio.subscription.EventSubscriptionManager

/**
 * SimplePlayer creates this in its init block with its own subscription manager and registers it
 * as a playback listener.
 */
internal class PlaybackEventListener(
    eventSubscriptionManager: EventSubscriptionManager
)
