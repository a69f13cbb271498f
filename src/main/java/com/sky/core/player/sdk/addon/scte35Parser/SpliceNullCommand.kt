/*
 * Models a splice_null command with no fields of its own. Its type is always SPLICE_NULL, and its
 * text wraps only the parent's toString.
 */
package com.sky.core.player.sdk.addon.scte35Parser

import media.scte35.SpliceCommandType
import strings.StringDecoder

/**
 * Represents a splice_null command.
 */
class SpliceNullCommand : Scte35Element() {
  override val type: SpliceCommandType
    get() = SpliceCommandType.SPLICE_NULL

  override fun toString(): String {
    return StringBuilder().append(StringDecoder.decode(18913)).append(
      super.toString()
    ).append('}').toString()
  }
}
