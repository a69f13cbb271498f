/*
 * Server settings that let FreewheelAddon.loadAds build its Freewheel request directly instead of
 * fetching a video ads configuration.
 */
package com.sky.core.player.sdk.addon.freewheel

data class FreewheelConfig(
         val server: String,
         val mediator: String? = null,
         val networkId: String,
         val profile: String,
         val deviceType: String,
         val flags: String? = null,
)
