/*
 * Builds a message on demand by placing the download item's id between two decoded string
 * fragments.
 */
package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.common.downloads.DownloadItem
import strings.StringDecoder

internal class DownloadIdNotice(
    private val downloadItem: DownloadItem
) : () -> String {
    override fun invoke(): String = "${StringDecoder.decode(8401)}${downloadItem.id}${StringDecoder.decode(8402)}"
}
