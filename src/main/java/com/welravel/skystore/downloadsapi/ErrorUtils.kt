/*
 * Shapes channel replies into lists. A success is a one-element list, and an error is [code,
 * message, details]. A PigeonError passes its own three fields through. Any other throwable uses
 * its class simple name, its toString, and a details string joining its cause with its stack
 * trace.
 */
package com.welravel.skystore.downloadsapi

import android.util.Log

/**
 * For example, resultToList(null) gives [null].
 */
fun resultToList(o: Any?): List<Any?> = listOf(o)
fun errorToList(e: Throwable): List<Any?> = exceptionToList(e)
fun channelErrorOf(channelName: String): PigeonError = buildChannelError(channelName)

@Suppress("FunctionName")
private fun exceptionToList(exception: Throwable): List<Any?> = when (exception) {
    is PigeonError -> listOf(exception.code, exception.message, exception.details)
    else -> listOf(
        exception.javaClass.simpleName,
        exception.toString(),
        cl.i_2.a(32185) + exception.cause + cl.i_2.a(32186) + Log.getStackTraceString(exception)
    )
}

private fun buildChannelError(channelName: String): PigeonError {
    // The channel name sits between two fixed pieces of text, so the message names the channel
    // that failed.
    val message = cl.i_2.a(32181) + channelName + cl.i_2.a(32182)
    return PigeonError(code = cl.i_2.a(32184), message = message, details = cl.i_2.a(32183))
}

private fun toResultList(result: Any?): List<Any?> = listOf(result)
