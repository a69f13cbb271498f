package com.sky.core.player.sdk.addon.ttml

/**
 * This is a fun interface, so an extractor can be written as a lambda.
 */
fun interface EventExtractor<T : TtmlEvent> {
  /**
   * Implement this method in order to filter specific metadata.
   * If the event isn't valid the method should return null
   * @return TtmlEvent or null
   */
  fun extract(startTime: String, endTime: String, event: String): T?
}
