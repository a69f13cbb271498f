package com.sky.core.player.sdk.addon.scte35Parser

import strings.StringDecoder

/**
 * Represents splice time object
 */
class SpliceTime {
  var timeSpecified: Boolean = false

  var timeValue: PtsTimestamp? = null
    private set
  /**
   * Reading throws IllegalStateException while timeSpecified is false, even if a value was stored.
   * Writing never checks the flag.
   */
  var time: PtsTimestamp?
    /**
     * The time of the event; only readable when [timeSpecified] is set
     */
    get() {
      if (!this.timeSpecified) {
        throw IllegalStateException(StringDecoder.decode(18859))
      } else {
        return this.timeValue
      }
    }
    /**
     * Sets the time of the event
     */
    set(timestamp) {
      this.timeValue = timestamp
    }

  constructor()

  override fun toString(): String {
    // Reads timeValue directly, so printing never throws when timeSpecified is false.
    return StringBuilder().append(StringDecoder.decode(18860)).append(
      this.timeSpecified
    ).append(StringDecoder.decode(18861)).append(this.timeValue ?: StringDecoder.decode(18862)).append('}').toString()
  }
}
