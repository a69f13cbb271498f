package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.common.downloads.DownloadItem
import strings.StringDecoder

/**
 * Supplies a lazy log label string for the download item's id.
 */
internal class DownloadLabelSupplier(
    private val item: DownloadItem
) : Function0<String?> {
    override fun invoke(): String? {
        // This uses item.id rather than contentIdentifier, placed between two decoded fragments.
        return "${StringDecoder.decode(17366)}${item.id}${StringDecoder.decode(17367)}"
    }
}
