package com.sky.core.player.addon.common.metadata

/**
 * The tracking event kinds of a VAST/VMAP document, by the names the parsers and RalneTix use.
 */
typealias TrackingEventType = TrackingEvent2

typealias TrackingType = TrackingEvent2
