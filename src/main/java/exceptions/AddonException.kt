package exceptions

/**
 * A failure inside an add-on (RalneTixAddon raises it when its media session fails), with a code
 * as in AddonInitialisationException; its message is what AddonLoadingError reports.
 */
class AddonException(
    val code: String,
    override val message: String
) : Exception(message)
