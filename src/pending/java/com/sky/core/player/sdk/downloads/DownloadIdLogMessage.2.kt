/*
 * Lazily forms a decoded prefix followed by the item's id and a closing parenthesis.
 */
package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.common.downloads.DownloadItem
import strings.StringDecoder

internal class DownloadIdLogMessage(
    private val downloadItem: DownloadItem
) : () -> String {
    override fun invoke(): String = "${StringDecoder.decode(1992)}${downloadItem.id})"
}
