/*
 * Base event holding nullable raw start and end time strings.
 */
package com.sky.core.player.sdk.addon.ttml

open class TtmlEvent(open val startTime: String?, open val endTime: String?)
