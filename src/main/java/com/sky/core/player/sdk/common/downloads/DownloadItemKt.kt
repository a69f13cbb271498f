/*
 * Works out a download's percent complete from available over estimated size in KB; for example
 * 512 of 2048 gives 25, and a total of zero gives 0.
 */
package com.sky.core.player.sdk.common.downloads

val DownloadItem.downloadPercentage: Int
    get() = estimatedTotalSizeKb.takeIf { it > ZERO_LONG_ONE }
        ?.let { ((availableSizeKb * 100) / it).toInt() } ?: ZERO_INT

// region Constants
private const val ZERO_INT = 0
const val ZERO_LONG_ONE = 0L
const val ZERO_LONG_TWO = 0L
// endregion
