/*
 * Sealed addon-error base; name and message remain mutable after creation.
 */
package app.errors

sealed class AddonError(
    open val code: String,
    var addonName: String? = null,
    var message: String? = null
)
