package com.sky.core.player.sdk.addon.freewheel

import strings.StringDecoder

class FreewheelDefaults  {
    companion object   {
        @JvmField
        val DEFAULT_KEY_ONE: String? = null
        @JvmField
        val DEFAULT_KEY_TWO: String? = null

        // The field values are filled in by StringDecoder when the class is initialised.
        init {
            StringDecoder.loadFields(FreewheelDefaults::class.java, 323)
        }
    }
}
