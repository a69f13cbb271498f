/*
 * Forwards every LoadErrorHandlingPolicy method to the given delegate through Kotlin interface
 * delegation, so subclasses override only what they change; fallback selection is final and always
 * goes to the delegate.
 */
package com.comcast.helio.source

import androidx.annotation.Nullable
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy

/**
 * An abstract [LoadErrorHandlingPolicy] for delegating method calls to a
 * supplied delegate.
 */
abstract class DelegatingErrorHandlingPolicy(
  val delegate: LoadErrorHandlingPolicy
) : LoadErrorHandlingPolicy by delegate {

  @Nullable
  final override fun getFallbackSelectionFor(
    fallbackOptions: LoadErrorHandlingPolicy.FallbackOptions,
    loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo
  ) = delegate.getFallbackSelectionFor(fallbackOptions, loadErrorInfo)
}
