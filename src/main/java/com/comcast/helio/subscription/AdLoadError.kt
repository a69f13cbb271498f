package com.comcast.helio.subscription

import java.io.IOException

/**
 * Event pairing an ad break ID and ad ID with an IOException.
 */
public data class AdLoadError(
    val adBreakId: String,
    val adId: String,
    val exception: IOException
) : Event()
