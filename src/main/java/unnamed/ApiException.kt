package unnamed

/**
 * Error carrying a code, an optional message and optional details.
 */
class ApiException (
    val code: String,
    override val message: String? = null,
    val details: Any? = null
): Throwable()
