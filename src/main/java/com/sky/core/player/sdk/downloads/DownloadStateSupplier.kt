package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.common.downloads.DownloadItem
import strings.StringDecoder

/**
 * Supplies a lazy log string for the download item.
 */
internal class DownloadStateSupplier(
    private val downloadState: DownloadItem
) : Function0<String?> {
    override fun invoke(): String? {
        // Despite the field name, this prints the whole item's toString, not only its state.
        return "${StringDecoder.decode(1437)}$downloadState"
    }
}
