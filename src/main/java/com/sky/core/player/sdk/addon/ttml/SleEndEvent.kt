package com.sky.core.player.sdk.addon.ttml

/**
 * Ttml event carrying an SLE end offset.
 */
class SleEndEvent(override val startTime: String?, override val endTime: String?, val offset: Int) :
  TtmlEvent(startTime, endTime)
