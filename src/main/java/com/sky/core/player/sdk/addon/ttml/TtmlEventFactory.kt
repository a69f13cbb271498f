/*
 * Never filters: each fragment becomes a TextTtmlEvent, unchanged.
 */
package com.sky.core.player.sdk.addon.ttml

class TtmlEventFactory: EventExtractor<TextTtmlEvent> {
  override fun extract(startTime: String, endTime: String, event: String): TextTtmlEvent {
    return TextTtmlEvent(startTime, endTime, event)
  }
}
