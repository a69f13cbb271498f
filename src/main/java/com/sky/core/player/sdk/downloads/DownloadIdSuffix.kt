/*
 * Lazily formats a decoded prefix, the download item's id and a closing parenthesis.
 */
package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.common.downloads.DownloadItem
import strings.StringDecoder

internal class DownloadIdSuffix(
    private val downloadItem: DownloadItem
) : () -> String {
    override fun invoke(): String = "${StringDecoder.decode(19538)}${downloadItem.id})"
}
