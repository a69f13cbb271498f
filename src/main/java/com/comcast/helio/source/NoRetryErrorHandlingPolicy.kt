/*
 * Refuses every retry: each load error gets C.TIME_UNSET as its delay and the minimum retry count
 * is zero for all data types.
 */
package com.comcast.helio.source

import androidx.media3.common.C
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy

/**
 * A convenience class that always gives up on retrying.
 */
class NoRetryErrorHandlingPolicy : DelegatingErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy(-1)) {
  override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo) = C.TIME_UNSET

  override fun getMinimumLoadableRetryCount(dataType: Int) = NO_RETRIES

  private companion object {
    private const val NO_RETRIES = 0
  }
}
