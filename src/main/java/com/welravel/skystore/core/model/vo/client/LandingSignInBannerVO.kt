/*
 * Banner value with an id, two optional text lines and an image endpoint.
 */
package com.welravel.skystore.core.model.vo.client

data class LandingSignInBannerVO(
    val id: String,
    val line1Text: String?,
    val line2Text: String?,
    val imageEndpoint: String
)
