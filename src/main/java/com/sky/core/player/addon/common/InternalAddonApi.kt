package com.sky.core.player.addon.common

import kotlin.RequiresOptIn.Level.ERROR
import kotlin.annotation.AnnotationRetention.BINARY
import kotlin.annotation.AnnotationTarget.CLASS
import kotlin.annotation.AnnotationTarget.FUNCTION
import kotlin.annotation.AnnotationTarget.PROPERTY
import kotlin.annotation.AnnotationTarget.TYPEALIAS

/**
 * Opt-in marker for API that is internal to the Core Addon.
 *
 * Opt in via `@OptIn(`[InternalAddonApi]`::class)` or compiler flag.
 *
 * A client streaming app should never opt in to this API.
 */
@RequiresOptIn(
    level = ERROR,
    message = "This is an internal Core Addon API that should not be used by a client streaming app. " +
        "No compatibility guarantees are provided.",
)
@Target(
    CLASS,
    PROPERTY,
    FUNCTION,
    TYPEALIAS,
)
/**
 * BINARY retention keeps the marker in compiled classes, so the ERROR-level opt-in is enforced for
 * callers in other modules. The marker is not visible through reflection.
 */
@Retention(BINARY)
public annotation class InternalAddonApi
