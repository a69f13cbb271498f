package com.sky.core.player.sdk.util

/**
 * Marks a public declaration meant for the SDK's own parts, not for apps.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class InternalSdkApi
