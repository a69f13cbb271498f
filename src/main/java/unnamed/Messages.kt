package unnamed

import android.util.Log

/**
 * Error class for passing custom error details to Flutter via a thrown PlatformException.
 */
class AndroidError(
  val code: String,
  override val message: String? = null,
  val details: Any? = null
) : Throwable()

internal fun createConnectionError(channelName: String): AndroidError {
  return AndroidError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")
}

/**
 * Errors reply as [code, message, details]; any other exception uses its class name as code plus
 * its cause and stack trace.
 */
internal fun wrapError(exception: Throwable): List<Any?> {
  return if (exception is AndroidError) {
    listOf(
      exception.code,
      exception.message,
      exception.details
    )
  } else {
    listOf(
      exception.javaClass.simpleName,
      exception.toString(),
      "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
    )
  }
}
