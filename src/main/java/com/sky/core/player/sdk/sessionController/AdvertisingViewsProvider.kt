/*
 * Gathers the player view from the controller's Kodein container and the overlay views of every
 * pending cue into one ObstructionSet.
 */
package com.sky.core.player.sdk.sessionController

import ads3.ViewPurpose
import app.playback.ObstructionSet
import com.sky.core.player.sdk.ui.VideoPlayerView
import kotlin.jvm.internal.Ref
import org.kodein.di.direct
import org.kodein.di.instance

internal class AdvertisingViewsProvider(
    private val result: Ref.ObjectRef<ObstructionSet>,
    private val controller: SessionControllerImpl,
) : () -> Unit {
    override fun invoke() {
        val playerView: VideoPlayerView = controller.getKodein().direct.instance()
        var friendlyObstructions = emptyList<ViewPurpose>()

        // Views keep cue order; with no pending cues the obstruction list stays empty.
        for (cue in controller.getPendingCues()) {
            friendlyObstructions += cue.provideAdvertisingOverlayViews()
        }


        // The set goes out through the shared Ref, since invoke returns Unit.
        result.element = ObstructionSet(
            playerView = playerView, friendlyObstructions = friendlyObstructions)
    }
}
