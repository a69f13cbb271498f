/*
 * Extension functions give how long ago a Date was, in milliseconds or whole seconds. Both clamp
 * to zero when the date is now or later, so a future date never yields a negative value.
 */
package com.comcast.helio.performance

import java.util.Date
import java.util.concurrent.TimeUnit

private fun Date.elapsedMillis(): Long {
    val now = Date()
    return if (now <= this) {
        0L
    } else {
        now.time - this.time
    }
}

private fun Date.elapsedSeconds(): Long {
    return TimeUnit.MILLISECONDS.toSeconds(elapsedMillis())
}

fun Date.elapsedSinceMillis(): Long {
    return this.elapsedMillis()
}

fun Date.elapsedSinceSeconds(): Long {
    return this.elapsedSeconds()
}
