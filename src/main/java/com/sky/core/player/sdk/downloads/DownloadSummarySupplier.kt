package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.common.downloads.DownloadItem
import strings.StringDecoder

/**
 * Supplies a lazy debug summary string for a download item.
 */
internal class DownloadSummarySupplier(
    private val downloadItem: DownloadItem
) : Function0<String?> {
    override fun invoke(): String? {
        // The text after the prefix comes from the DownloadItem's own toString.
        return "${StringDecoder.decode(1471)}$downloadItem"
    }
}
