/*
 * Addon settings: the enforcement flag and repeat period go to the controller when it is created,
 * and the plain-tag flag goes with each timed-metadata call.
 */
package com.sky.core.player.sdk.addon.eventBoundary

data class EventBoundaryConfig(
    var enableEventBoundaryEnforcement: Boolean = false,
    val eventBoundaryMaxRepeatPeriod: Long = 7000,
    val shouldHandlePlainTags: Boolean = false
)
