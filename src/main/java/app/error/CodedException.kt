package app.error

/**
 * An exception carrying an error code and, when known, a description of the error.
 */
open class CodedException(
    val errorCode: String,
    val errorDescription: String? = null,
) : Exception(errorDescription)
