/*
 * Builds the reply shapes sent back over Flutter channels. wrapResult puts a success value in a
 * one-element list, wrapError makes a three-element code, message and details list, and
 * createConnectionError builds a FlutterError whose message embeds the channel name.
 */
package com.welravel.skystore.storecastapi

import android.util.Log

import strings.StringDecoder

internal fun createConnectionError(channelName: String): FlutterError {
  val message = "${StringDecoder.decode(26998)}$channelName${StringDecoder.decode(26999)}"
  val details = StringDecoder.decode(27000)
  return FlutterError(StringDecoder.decode(27001), message, details)
}

/**
 * A FlutterError passes its own fields through, while any other throwable becomes its simple class
 * name, its toString and a details string joining its cause and stack trace.
 */
internal fun wrapError(exception: Throwable): List<Any?> {
  return if (exception is FlutterError) {
    listOf(
      exception.code,
      exception.message,
      exception.details
    )
  } else {
    listOf(
      exception.javaClass.simpleName,
      exception.toString(),
      "${StringDecoder.decode(27002)}${exception.cause}${StringDecoder.decode(27003)}${Log.getStackTraceString(exception)}"
    )
  }
}

internal fun wrapResult(result: Any?): List<Any?> {
  return listOf(result)
}
