package app.error

/**
 * Error describing a failed HTTP request.
 */
class HttpError(
    val httpErrorStatus: Int,
    val formattedCodeError: String
) : PlayerError2 {

    /* Overrides for the same property coming from [PlayerError2] */
    override val errorCode: String
        get() = httpErrorStatus.toString()

    /**
     * An HTTP failure has no playback position. errorCode is the status as text, e.g. 404 gives
     * "404".
     */
    override val position: Long?
        get() = null
}
