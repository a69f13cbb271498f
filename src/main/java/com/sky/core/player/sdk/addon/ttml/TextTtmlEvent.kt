package com.sky.core.player.sdk.addon.ttml

/**
 * Text ttml event.
 */
class TextTtmlEvent(override val startTime: String?, override val endTime: String?, val event: String) :
  TtmlEvent(startTime, endTime)
