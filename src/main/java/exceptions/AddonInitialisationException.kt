package exceptions

/**
 * An add-on that could not be initialised for the session (the add-on manager throws it when an
 * advert slot that takes one add-on is already taken); code and fatality as in PlayerError.
 */
class AddonInitialisationException(
    val code: String,
    override val message: String,
    val isFatal: Boolean
) : Exception(message)
