package com.sky.core.player.sdk.common

import com.comcast.helio.source.LoadState
import com.sky.core.player.sdk.sessionController.DownloadState as LoadStatus

/**
 * Maps a Helio [LoadState] to the player's [LoadStatus].
 */
fun LoadState.toSessionState(): LoadStatus =
    when (this) {
        // The when has no else branch, so adding a LoadState value stops this from compiling until
        // it is mapped.
        LoadState.Idle -> LoadStatus.Idle
        LoadState.Loading -> LoadStatus.Loading
        LoadState.Reading -> LoadStatus.Reading
    }
