/*
 * Logs a playout event for a bookmark failure, led by the status code when the cause is a
 * ServiceException.
 */
package com.sky.core.player.sdk.sessionController

import app.error.ServiceException
import com.sky.core.player.sdk.bookmark.BookmarkException

internal class ErrorCauseHandler(private val controller: SessionControllerImpl) :
    (BookmarkException) -> Unit {
    override fun invoke(exception: BookmarkException) {
        // A null cause or any other exception type takes the else branch.
        val statusString = when (val cause = exception.cause) {
            is ServiceException -> cause.statusCode.toString()
            else -> cl.i_2.a(36808)
        }
        controller.logPlayoutEvent(statusString, cl.i_2.a(36809))
    }
}
