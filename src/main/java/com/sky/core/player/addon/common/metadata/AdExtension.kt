/*
 * Models the kinds of ad extension as a sealed hierarchy, so a `when` over `AdExtension` can cover
 * every case. Each subclass passes its own fixed type string to the base class. The companion
 * holds `nameSpace` and `schemaLocation` for all instances, and these must be assigned before they
 * are read.
 */
package com.sky.core.player.addon.common.metadata

sealed class AdExtension(
    //<editor-fold desc="Public API">
    val type: String
    //</editor-fold>
) {
    //<editor-fold desc="Public API">
    data class VerificationExtension (
        val verificationList: MutableList<VerificationDetails> = mutableListOf()
    ) : AdExtension(type = cl.i_2.a(21924))

    /**
     * Holds the creative's name/value pairs, plus an optional market unified ad ID wrapper that
     * stays null until it is set.
     */
    data class CreativeParameterExtension(
        val creativeParameterList: MutableList<NameValuePair> = mutableListOf(),
        var marketUnifiedAdIdParameter: ValueWrapper? = null
    ) : AdExtension(type = cl.i_2.a(21040))

    class DefaultExtension: AdExtension(type = cl.i_2.a(21021))

    companion object {
        /**
         * Reading this before assignment throws `UninitializedPropertyAccessException`.
         */
        lateinit var nameSpace: String
        lateinit var schemaLocation: String
    }
    //</editor-fold>

}
