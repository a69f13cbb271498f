package com.sky.core.player.sdk.addon.scte35Parser

/**
 * Exception class for handling parsing exceptions for SCTE35 data.
 */
internal class ScteParseException : Throwable {
    /**
     * Initializes a new instance of the <see cref="ScteParseException"/> class.
     *
     * @param detailMessage The Message for this exception.
     */
    constructor(detailMessage: String) : super(detailMessage)

    /**
     * Initializes a new instance of the <see cref="ScteParseException"/> class.
     *
     * @param detailMessage The Message for this Exception.
     * @param throwable Exception to include as inner exception.
     */
    constructor(detailMessage: String, throwable: Throwable) : super(detailMessage, throwable)
}
