/*
 * Models a time_signal command as an Scte35Element fixed to TIME_SIGNAL, carrying an optional
 * SpliceTime.
 */
package com.sky.core.player.sdk.addon.scte35Parser

import media.scte35.SpliceCommandType
import strings.StringDecoder

/**
 * Represents a time_signal command.
 */
class TimeSignalCommand : Scte35Element() {
  override val type: SpliceCommandType
    get() = SpliceCommandType.TIME_SIGNAL

  /**
   * Null until set, and toString then prints a decoded placeholder; even when set, reading its
   * time throws unless timeSpecified is true.
   */
  var timeSignal: SpliceTime? = null

  override fun toString(): String {
    return StringBuilder().append(StringDecoder.decode(18872)).append(
      timeSignal ?: StringDecoder.decode(18873)
    ).append(StringDecoder.decode(18874)).append(super.toString()).append('}').toString()
  }
}
