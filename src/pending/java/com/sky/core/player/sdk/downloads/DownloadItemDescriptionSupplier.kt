package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.common.downloads.DownloadItem
import strings.StringDecoder

/**
 * Supplies a lazy description string for a download item's content identifier.
 */
internal class DownloadItemDescriptionSupplier(
    private val item: DownloadItem
) : Function0<String?> {
    /**
     * A literal closing parenthesis follows the content identifier. The text is rebuilt on every
     * call.
     */
    override fun invoke(): String? = "${StringDecoder.decode(1483)}${item.contentIdentifier})"
}
