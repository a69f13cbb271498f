/*
 * Common shape of a parsed splice command: its section and command type.
 */
package com.sky.core.player.sdk.addon.scte35Parser

import media.scte35.SpliceCommandType

internal interface SpliceInfo {
    val spliceCommand: SpliceInfoSection?
    val type: SpliceCommandType
}
