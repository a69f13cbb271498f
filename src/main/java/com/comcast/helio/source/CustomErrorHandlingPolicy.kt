package com.comcast.helio.source

import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.ParserException
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import com.comcast.helio.api.player.PlayerComponents
import com.comcast.helio.subscription.EventTimeEvent
import strings.StringDecoder
import java.io.IOException
import java.net.SocketTimeoutException
import org.xmlpull.v1.XmlPullParserException

/**
 * A [LoadErrorHandlingPolicy] that checks whether a load error caught by the `ExoPlayer` is
 * retried and after which delay.
 *
 * @param playerComponentFactory the [PlayerComponents] to use.
 */
class CustomErrorHandlingPolicy(playerComponentFactory: PlayerComponents) :
  DelegatingErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy(-1)) {

  /**
   * Whether an [EventTimeEvent] has been received.
   */
  private var eventReceived: Boolean = false

  /**
   * Error codes that are retried within the retry limit.
   */
  private val retriableErrorCodes: List<Int>

  init {
    val eventSubscriptionManager = playerComponentFactory.eventSubscriptionManager
    // The flag only ever goes from false to true. If there is no subscription manager it stays
    // false, and non-DRM socket timeouts of HttpDataSourceException are then never retried.
    eventSubscriptionManager?.subscribeOnce(EventTimeEvent::class.java) { eventReceived = true }
    // Compared against exception.reason. An HttpDataSourceException code outside this list is still retried with backoff,
    // but with no count limit.
    retriableErrorCodes = listOf(
      2001,
      2003,
      2005,
      2004
    )
  }

  private fun getDataTypeName(dataType: Int) = when (dataType) {
    C.DATA_TYPE_MANIFEST -> StringDecoder.decode(33942)
    C.DATA_TYPE_TIME_SYNCHRONIZATION -> StringDecoder.decode(33941)
    C.DATA_TYPE_AD -> StringDecoder.decode(33940)
    C.DATA_TYPE_MEDIA_INITIALIZATION -> StringDecoder.decode(33944)
    C.DATA_TYPE_DRM -> StringDecoder.decode(33943)
    C.DATA_TYPE_MEDIA -> StringDecoder.decode(33945)
    else -> StringDecoder.decode(33939)
  }

  /**
   * 11 to 13 are checked before the last digit, so 12 takes the default suffix while 22 takes the
   * suffix for 2.
   */
  private fun Int.withOrdinalSuffix(): String {
    val suffix = if (this % 100 in 11..13) {
      StringDecoder.decode(33946)
    } else {
      when (this % 10) {
        1 -> StringDecoder.decode(33949)
        2 -> StringDecoder.decode(33948)
        3 -> StringDecoder.decode(33947)
        else -> StringDecoder.decode(33946)
      }
    }
    return "$this$suffix"
  }

  private fun getSubtypeName(subtype: Int) = when (subtype) {
    1 -> StringDecoder.decode(33953)
    2 -> StringDecoder.decode(33952)
    3 -> StringDecoder.decode(33951)
    else -> StringDecoder.decode(33950)
  }

  private fun buildErrorLogMessage(dataType: Int, loadDurationMs: Long, exception: IOException?, errorCount: Int): String {
    val loadIndex = errorCount.withOrdinalSuffix()
    val dataTypeStr = getDataTypeName(dataType)
    val msg = when (exception) {
      is HttpDataSource.HttpDataSourceException ->
        "${exception.message} ${exception.dataSpec.uri}${StringDecoder.decode(33957)}${getSubtypeName(exception.type)})"
      else -> exception?.message
    }
    return loadIndex + StringDecoder.decode(33954) + dataTypeStr + StringDecoder.decode(33955) +
      loadDurationMs + StringDecoder.decode(33956) + msg
  }

  /**
   * Computes the backoff milliseconds for a retry attempt. The first attempt (`errorCount` = 1)
   * will have a backoff of 0 ms. Subsequent attempts have a linear backoff of 400 ms per attempt,
   * up to a maximum of 2000 ms.
   *
   * @param errorCount The number of errors, that have occurred, starting at 1
   *
   * @return The number of milliseconds to wait before next retry attempt.
   */
  private fun computeBackoffMs(errorCount: Int) =
    minOf((errorCount - 1) * MIN_RETRY_DELAY_MS, MAX_RETRY_DELAY_MS)

  /**
   * Matches only the exact class, not subclasses, on the throwable or anything in its cause chain.
   */
  private tailrec fun isCausedBy(throwable: Throwable, exceptionClass: Class<out Throwable?>):
    Boolean = when {
      throwable.javaClass == exceptionClass -> true
      throwable.cause != null -> isCausedBy(throwable.cause!!, exceptionClass)
      else -> false
    }

  /**
   * Retrieves the retry delay milliseconds if the specified data is within the delegate's retry limit.
   *
   * @param dataType The data type
   * @param errorCount The number of errors that have occurred
   *
   * @return The number of milliseconds until the next retry attempt or [C.TIME_UNSET] if
   *    retries are exhausted
   */
  private fun getRetryDelayIfRetriable(dataType: Int, errorCount: Int) =
    if (delegate.getMinimumLoadableRetryCount(dataType) >= errorCount) {
      // The limit is the delegate's count, not this class's override, so the Int.MAX_VALUE limits
      // below do not apply here. computeBackoffMs(3) = (3 - 1) * 400 = 800 ms. From errorCount 6
      // on, the delay is capped at 2000 ms.
      computeBackoffMs(errorCount)
    } else {
      C.TIME_UNSET
    }

  override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
    val exception = loadErrorInfo.exception
    val dataType = loadErrorInfo.mediaLoadData.dataType
    val errorCount = loadErrorInfo.errorCount

    // Log the full exception, so we have diagnostics
    Log.e(TAG, buildErrorLogMessage(dataType, loadErrorInfo.loadEventInfo.loadDurationMs, exception, errorCount), exception)

    // Branch order matters. For HttpDataSourceException, a DRM socket timeout retries at once with no limit, and any
    // other DRM error never retries. Neither reaches the error-code check. The "cause is" tests
    // look only at the direct cause, unlike isCausedBy.
    return when (exception) {
        // Retry within the retry limit
        is HttpDataSource.InvalidResponseCodeException,
        is HttpDataSource.InvalidContentTypeException -> getRetryDelayIfRetriable(dataType, errorCount)
        is HttpDataSource.HttpDataSourceException ->
          when {
            // Retry immediately
            dataType == C.DATA_TYPE_DRM && exception.cause is SocketTimeoutException -> 0L

            // Don't Retry; socket timeouts are only retried once an EventTimeEvent has been received
            dataType == C.DATA_TYPE_DRM && exception.cause !is SocketTimeoutException ||
              (eventReceived == false && exception.cause is SocketTimeoutException) -> C.TIME_UNSET

            // Retry within the retry limit
            retriableErrorCodes.contains(exception.reason) -> getRetryDelayIfRetriable(dataType, errorCount)
            // Retry with backoff
            else -> computeBackoffMs(errorCount)
          }
        // Retry manifest parse errors caused by XML parsing with backoff.
        is ParserException -> when {
          // XML-rooted parse errors on manifests retry with backoff and no count limit. Other
          // parse errors go to the delegate.
          isCausedBy(exception, XmlPullParserException::class.java) && dataType == C.DATA_TYPE_MANIFEST -> computeBackoffMs(errorCount)
          else -> delegate.getRetryDelayMsFor(loadErrorInfo)
        }
        // Defer to delegate
        else -> delegate.getRetryDelayMsFor(loadErrorInfo)
    }
  }

  /**
   * Media, media initialization, manifest and ad data loads are retried indefinitely.
   * DRM data loads are retried up to [DEFAULT_MAX_RETRIES] times.
   * Other data types defer to the delegate.
   */
  override fun getMinimumLoadableRetryCount(dataType: Int) =
    when (dataType) {
      C.DATA_TYPE_MEDIA_INITIALIZATION -> Int.MAX_VALUE
      C.DATA_TYPE_MANIFEST -> Int.MAX_VALUE
      C.DATA_TYPE_MEDIA -> Int.MAX_VALUE
      // This limit of 3 reaches only callers of this method, not getRetryDelayIfRetriable.
      C.DATA_TYPE_DRM -> DEFAULT_MAX_RETRIES
      C.DATA_TYPE_AD -> Int.MAX_VALUE
      else -> delegate.getMinimumLoadableRetryCount(dataType)
    }

  private companion object {
    init {
      // Registers this class with the string decoder
      StringDecoder.register(CustomErrorHandlingPolicy::class.java, 571)
    }

    /**
     * Declared after the init block, so the class is registered before this decode runs.
     */
    private val TAG = StringDecoder.decode(33960)

    /**
     * Per-error step of the linear backoff, not a floor. The first retry waits 0 ms.
     */
    private const val MIN_RETRY_DELAY_MS: Long = 400 // 400ms

    private const val MAX_RETRY_DELAY_MS: Long = 2000

    private const val DEFAULT_MAX_RETRIES = 3
  }
}
