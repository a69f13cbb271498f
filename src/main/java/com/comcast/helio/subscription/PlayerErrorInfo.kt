/*
 * Sealed base that pairs an exception with an event time, which defaults to null.
 */
package com.comcast.helio.subscription

sealed class PlayerErrorInfo(val exception: Exception, val eventTime: EventTime? = null)
