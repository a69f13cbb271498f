package com.sky.core.player.sdk.playerEngine.playerBase

import androidx.media3.extractor.metadata.id3.l_2

// Matches ID3 frames whose field equals a fixed value.
internal object IdFrameMatcher : Function1<l_2, Boolean> {
    override fun invoke(frame: l_2): Boolean {
        // Uses structural equality, so equal values match even as distinct instances.
        return frame.t == cl.i_2.a(24043)
    }
}
