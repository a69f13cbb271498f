/*
 * Carries a licence token with its type and user id, all non-null strings.
 */
package com.sky.core.player.sdk.data

data class LicenceSession(
    val type: String,
    val licenceToken: String,
    val userId: String
)
