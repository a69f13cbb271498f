/*
 * Holds the fields of one splice insert event as plain mutable properties with defaults of zero,
 * false and fresh SpliceTime and BreakDuration objects, so a parser can fill them in any order.
 * SpliceInsertCommand carries one of these, and toString renders the fields between decoded
 * labels.
 */
package com.sky.core.player.sdk.addon.scte35Parser

import strings.StringDecoder

class SpliceInfo2 {
  var pts: Long = 0
  var outOfNetwork: Boolean = false
  var spliceEventCancelIndicator: Boolean = false
  var programSplice: Boolean = false
  var durationFlag: Boolean = false
  var spliceImmediate: Boolean = false
  var autoReturn: Boolean = false
  var uniqueProgramId: Int = 0
  var availNum: Byte = 0
  var availsExpected: Byte = 0
  /**
   * Starts with timeSpecified false, so reading spliceTime.time throws until that flag is set.
   */
  var spliceTime: SpliceTime = SpliceTime()
  /**
   * Never null by default, but its time stays null until assigned.
   */
  var breakDuration: BreakDuration = BreakDuration()

  override fun toString(): String {
    // Alternates decoded labels with field values. Nested spliceTime and breakDuration add their
    // own toString text, and the closing brace comes last.
    return StringBuilder().append(StringDecoder.decode(18968)).append(pts).append(StringDecoder.decode(18969)).append(
      outOfNetwork
    ).append(StringDecoder.decode(18970)).append(programSplice).append(StringDecoder.decode(18971)).append(
      durationFlag
    ).append(StringDecoder.decode(18972)).append(spliceTime).append(StringDecoder.decode(18973)).append(
      spliceImmediate
    ).append(StringDecoder.decode(18974)).append(autoReturn).append(StringDecoder.decode(18975)).append(breakDuration).append(
      StringDecoder.decode(18976)
    ).append(uniqueProgramId).append(StringDecoder.decode(18977)).append(availNum).append(StringDecoder.decode(18978)).append(
      availsExpected
    ).append('}').toString()
  }

  class BreakDuration {
    /**
     * Independent of the outer autoReturn; nothing here keeps the two in step.
     */
    var autoReturn: Boolean = false
    var time: PtsTimestamp? = null

    override fun toString(): String {
      // When time is null, a decoded placeholder is printed in its place.
      return StringBuilder().append(StringDecoder.decode(19859)).append(
        autoReturn
      ).append(StringDecoder.decode(19860)).append(time ?: StringDecoder.decode(19861)).toString()
    }
  }
}
