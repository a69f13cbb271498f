package app.playback

import ads3.ViewPurpose
import android.view.View

/** Wrapper for a player view and its friendly obstruction views. */
class ObstructionSet {
    val playerView: View?
    val friendlyObstructions: List<ViewPurpose>

    constructor(
        playerView: View,
        friendlyObstructions: List<ViewPurpose>
    ) {
        this.playerView = playerView
        this.friendlyObstructions = friendlyObstructions
    }

    /**
     * Empty set. This is the only path where playerView is null.
     */
    constructor() {
        playerView = null
        friendlyObstructions = emptyList()
    }
}
