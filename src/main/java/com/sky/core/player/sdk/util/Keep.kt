package com.sky.core.player.sdk.util

/**
 * Marks a class that must keep its name and members (shrinkers leave it as it is).
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.CONSTRUCTOR)
annotation class Keep
