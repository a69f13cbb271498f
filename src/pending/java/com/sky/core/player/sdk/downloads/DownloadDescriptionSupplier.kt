/*
 * On request, appends the selection request's content id string to a decoded prefix by plain
 * concatenation.
 */
package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.common.downloads.SelectionRequest
import strings.StringDecoder

internal class DownloadDescriptionSupplier(
    private val request: SelectionRequest
) : () -> String {
    override fun invoke(): String = StringDecoder.decode(38941) + request.contentIdString
}
