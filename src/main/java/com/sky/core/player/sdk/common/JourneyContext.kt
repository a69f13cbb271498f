package com.sky.core.player.sdk.common

/** [PlaybackTrigger] under the name CdnPenaltyState gives a session's journey context. */
typealias JourneyContext = PlaybackTrigger
