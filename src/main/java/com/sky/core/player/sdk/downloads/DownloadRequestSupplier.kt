package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.common.downloads.DownloadItem
import strings.StringDecoder

/**
 * Supplies a lazy log string for the download item.
 */
internal class DownloadRequestSupplier(
    private val requestItem: DownloadItem
) : Function0<String?> {
    override fun invoke(): String? {
        // The text after the prefix comes from the DownloadItem's own toString.
        return "${StringDecoder.decode(1462)}$requestItem"
    }
}
