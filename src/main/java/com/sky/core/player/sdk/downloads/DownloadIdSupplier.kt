package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.common.downloads.DownloadItem
import strings.StringDecoder

/**
 * Supplies a lazy debug description string for a download's content identifier.
 */
internal class DownloadIdSupplier(
    private val downloadId: DownloadItem
) : Function0<String?> {
    /**
     * The string is built on each call, so it shows the item's contentIdentifier at that moment.
     */
    override fun invoke(): String? {
        return "${StringDecoder.decode(1508)}${downloadId.contentIdentifier}${StringDecoder.decode(1509)}"
    }
}
