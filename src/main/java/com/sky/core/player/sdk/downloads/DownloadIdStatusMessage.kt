/*
 * Produces, only when invoked, a text with the item's id wrapped by a decoded prefix and suffix.
 */
package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.common.downloads.DownloadItem
import strings.StringDecoder

internal class DownloadIdStatusMessage(
    private val downloadItem: DownloadItem
) : () -> String {
    override fun invoke(): String = "${StringDecoder.decode(24642)}${downloadItem.id}${StringDecoder.decode(24643)}"
}
