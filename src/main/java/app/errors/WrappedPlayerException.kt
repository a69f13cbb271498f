/*
 * Exception carrying a PlayerError: its toString() becomes the message, the exception the cause.
 */
package app.errors

class WrappedPlayerException(
    val playerError: PlayerError,
    val exception: Exception
): Exception(playerError.toString(), exception)
