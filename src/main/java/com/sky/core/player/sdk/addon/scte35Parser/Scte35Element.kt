/*
 * Base for SCTE-35 elements that hold one SpliceInfoSection: setValue replaces it, and
 * spliceCommand reads it back and is final, so subclasses cannot change it.
 */
package com.sky.core.player.sdk.addon.scte35Parser

import strings.StringDecoder

abstract class Scte35Element: SpliceInfo {
    private var value: SpliceInfoSection? = null

    final override val spliceCommand: SpliceInfoSection?
        get() = value

    fun setValue(section: SpliceInfoSection?)  {
        this.value = section
    }

    override fun toString(): String {
        return StringBuilder().apply {
            append(StringDecoder.decode(15222))
            // A decoded fallback string is appended when no section has been set, so toString
            // works before setValue is called.
            append(this@Scte35Element.value ?: StringDecoder.decode(15223))
        }.toString()
    }
}
