/*
 * Deprecated alias that keeps the LegacyUserMetadata name pointing at UserMetadata, and
 * ReplaceWith lets IDEs rewrite its uses.
 */
package com.sky.core.player.sdk.data

@Deprecated(message = "Use UserMetadata", replaceWith = ReplaceWith("UserMetadata", "com.sky.core.player.sdk.data.UserMetadata"))
typealias LegacyUserMetadata = UserMetadata
