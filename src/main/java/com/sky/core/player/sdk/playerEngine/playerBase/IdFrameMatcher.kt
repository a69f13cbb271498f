package com.sky.core.player.sdk.playerEngine.playerBase

import androidx.media3.extractor.metadata.id3.TextInformationFrame

// Matches ID3 frames whose field equals a fixed value.
internal object IdFrameMatcher : Function1<TextInformationFrame, Boolean> {
    override fun invoke(frame: TextInformationFrame): Boolean {
        // Uses structural equality, so equal values match even as distinct instances.
        return frame.id == cl.i_2.a(24043)
    }
}
