package ads

import ads3.AdBreakData

/**
 * An ad break the session keeps track of, with whether the viewer has watched it.
 */
data class TrackedAdBreak(
    val adBreak: AdBreakData,
    var watchedState: WatchedState = WatchedState.Unwatched,
) {
    val ads get() = adBreak.ads
}
