/*
 * Returns the event's describe result; resolveId and invoke give the same value.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.subscription.Event

internal class SubscriptionIdSupplier(private val event: Event) : () -> String? { fun resolveId() = event.describe(); override fun invoke(): String? = event.describe() }
