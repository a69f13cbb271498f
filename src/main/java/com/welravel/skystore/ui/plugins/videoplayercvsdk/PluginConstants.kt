package com.welravel.skystore.ui.plugins.videoplayercvsdk

object PluginConstants {
    @JvmField
    val TAG: String? = null

    // The constant values are filled in when the class is loaded.
    init {
        // Runs once, when the object is first accessed, before TAG can be read.
        cl.i_2.a(PluginConstants::class.java, 634)
    }
}
