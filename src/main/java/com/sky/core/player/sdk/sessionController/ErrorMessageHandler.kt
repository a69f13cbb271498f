/*
 * Logs a playout event that carries a bookmark failure's message.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.bookmark.BookmarkException

internal class ErrorMessageHandler(private val controller: SessionControllerImpl) :
    (BookmarkException) -> Unit {
    override fun invoke(exception: BookmarkException) {
        // A null message is replaced with text from cl.i_2.a.
        val errorMessage = exception.message ?: cl.i_2.a(33123)
        controller.logPlayoutEvent(cl.i_2.a(33124), errorMessage)
    }
}
