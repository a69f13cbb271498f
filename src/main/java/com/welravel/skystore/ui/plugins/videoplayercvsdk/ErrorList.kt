/*
 * Converts call outcomes into lists: a plain value becomes a one-item list, and a thrown error
 * becomes a three-item list built by errorToList.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk

import android.util.Log

private fun wrapValue(result: Any?): List<Any?> {
    return listOf(result)
}

private fun errorToList(exception: Throwable): List<Any?> {
    return when (exception) {
        is MessageException -> {
            listOf(
                exception.code,
                exception.message,
                exception.details
            )
        }
        else -> {
            // Any other error lists its class name, its toString text, and decoded text joined
            // with its cause and full stack trace.
            listOf(
                exception.javaClass.simpleName,
                exception.toString(),
                strings.StringDecoder.decode(18222) + exception.cause + strings.StringDecoder.decode(18223) + Log.getStackTraceString(exception)
            )
        }
    }
}

fun Throwable.toErrorList(): List<Any?> = errorToList(this)

fun Any?.wrapResult(): List<Any?> = wrapValue(this)
