package com.sky.core.player.sdk.addon.ttml

/**
 * parseTimeOffset accepts null text yet must still return a Long offset.
 */
interface TimedTextParser {

  /**
   * Returns true if current metadata is valid.
   * @param [timedTextMetaData] - String of timed text metadata.
   */
  fun isValidMetaData(timedTextMetaData: String): Boolean

  /**
   * Parses a time offset from the given text.
   * @param [text] - time text
   */
  fun parseTimeOffset(text: String?): Long

  /**
   * Returns list of [TtmlEvent] events.
   * @param [timedTextMetaData] - String of timed text metadata.
   */
  fun parse(timedTextMetaData: String): List<TtmlEvent>
}
