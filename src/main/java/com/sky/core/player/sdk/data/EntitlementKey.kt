/*
 * Value key made of a provider, an AppBrand proposition and a territory, compared and hashed by
 * all three fields.
 */
package com.sky.core.player.sdk.data

data class EntitlementKey(val provider: String, val proposition: AppBrand, val territory: String)
