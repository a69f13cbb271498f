package com.sky.core.player.sdk.util

/**
 * Marks a type whose instances are used from one thread only.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS)
annotation class ThreadBound
