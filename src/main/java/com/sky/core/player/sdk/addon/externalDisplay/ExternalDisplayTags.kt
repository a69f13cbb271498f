package com.sky.core.player.sdk.addon.externalDisplay

import strings.StringDecoder

internal object ExternalDisplayTags {
    /**
     * Nullable because the field stays null unless loadFields assigns it.
     */
    @JvmField
    val TAG: String? = null

    // The field values are filled in by StringDecoder when the class is initialised.
    init {
        StringDecoder.loadFields(ExternalDisplayTags::class.java, 1162)
    }
}
