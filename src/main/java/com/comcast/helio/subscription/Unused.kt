package com.comcast.helio.subscription

/**
 * An event that carries nothing; describe() gives it its own text.
 */
data object Unused : Event()
