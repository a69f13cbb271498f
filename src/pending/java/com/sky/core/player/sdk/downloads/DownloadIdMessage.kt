/*
 * When invoked, builds a cl.i_2.a prefix followed by the selection's content id string.
 */
package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.common.downloads.SelectionRequest

internal class DownloadIdMessage(private val request: SelectionRequest) : Function0<String> {

    override fun invoke(): String {
        return "${cl.i_2.a(8416)}${request.contentIdString}"
    }
}
