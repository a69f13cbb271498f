package com.sky.core.player.sdk.common

/**
 * Used to define how asset segments are downloaded.
 */
enum class DownloadMode {

    BURST,

    DRIP_FEED
}
