package app.error

import app.errors.PlayerError
import strings.StringDecoder

/**
 * [Exception] class that represents an error thrown by the player service component.
 *
 * This class is an extension of the [Exception] class that is specific to the player service
 * component. It can be used to represent errors that occur in the player service, and can be
 * thrown when such errors occur.
 *
 * Also provides information relating to the error such as
 * @property statusCode the error status code [String]
 * @property description the error description [String]
 * @property httpErrorCode the error http code [Int]
 */
data class ServiceException(
    /**
     * The status code of the error.
     */
    val statusCode: String?,
    /**
     * The description of the error.
     */
    val description: String? = null,
    /**
     * The HTTP error code, or null if not known.
     */
    val httpErrorCode: Int? = null
) : Exception(buildMessageFrom(statusCode, description, httpErrorCode)), PlayerError2 {

    /**
     * The error code.
     *
     * If [statusCode] is null, a default error code is used.
     */
    override val errorCode: String
        get() = statusCode ?: StringDecoder.decode(7386)

    /**
     * The position of the error.
     */
    override val position: Long?
        get() = null

    /**
     * Returns a string representation of the exception, including the [statusCode],
     * [description] and [httpErrorCode].
     */
    override fun toString(): String {
        // A null field is printed as the text "null" by the string template, unlike the message,
        // which uses fallback texts.
        return "${StringDecoder.decode(7387)}$statusCode${StringDecoder.decode(7388)}$description${StringDecoder.decode(7389)}$httpErrorCode)"
    }

    /**
     * Converts this [ServiceException] instance to a [PlayerError] instance.
     */
    fun toCommonError() = PlayerError(
        errorCode = statusCode.formatStatusText(),
        message = description.formatDescriptionText().plus(httpErrorCode.formatHttpErrorText()),
        isFatalError = true
    )

    /**
     * Runs once when the class is initialised, which is before any constructor calls
     * buildMessageFrom.
     */
    companion object {
        init {
            StringDecoder.registerClass(ServiceException::class.java, 691)
        }

        // Lives in the companion because it is called in the superclass constructor argument,
        // before the instance exists. Every null part is replaced by a fallback text, so the
        // message is never null.
        private fun buildMessageFrom(
            statusCode: String?,
            description: String? = null,
            httpErrorCode: Int? = null
        ): String {
            // The order is status, then description, then HTTP code. toCommonError splits the same
            // pieces, putting only the status into errorCode.
            return statusCode.formatStatusText()
                .plus(description.formatDescriptionText())
                .plus(httpErrorCode.formatHttpErrorText())
        }

        // A status code that already ends with the suffix is kept as it is
        private fun String?.formatStatusText() = this
            ?.let { status ->
                status.takeUnless { it.endsWith(StringDecoder.decode(10491)) }
                    ?.let { "$it${StringDecoder.decode(10492)}" }
                    ?: status
            }
            ?: StringDecoder.decode(10493)

        // A non-null description gets a fixed prefix. A null one becomes fallback text instead of
        // "null".
        private fun String?.formatDescriptionText() = this
            ?.run {
                StringDecoder.decode(10487) + this
            }
            ?: StringDecoder.decode(10488)

        // For a known code, e.g. 503, the output is the prefix, then 503, then a closing
        // parenthesis.
        private fun Int?.formatHttpErrorText() = this?.let {
            "${StringDecoder.decode(10489)}$it)"
        } ?: StringDecoder.decode(10490)
    }
}
