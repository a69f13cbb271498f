/*
 * Models a splice_insert command as an Scte35Element whose type is always SPLICE_INSERT and whose
 * optional spliceInfo holds the event details.
 */
package com.sky.core.player.sdk.addon.scte35Parser

import media.scte35.SpliceCommandType
import strings.StringDecoder

/**
 * Represents a splice_insert command.
 */
class SpliceInsertCommand : Scte35Element() {
  override val type: SpliceCommandType
    get() = SpliceCommandType.SPLICE_INSERT

  /**
   * Null until assigned; toString then shows a decoded placeholder.
   */
  var spliceInfo: SpliceInfo2? = null

  override fun toString(): String {
    return StringBuilder().append(StringDecoder.decode(18903)).append(
      spliceInfo ?: StringDecoder.decode(18904)
    ).append(StringDecoder.decode(18905)).append(super.toString()).append('}').toString()
  }
}
