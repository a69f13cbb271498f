package ads

/** Whether a tracked ad break has been watched, skipped or dismissed by the viewer. */
enum class WatchedState {
    Unwatched,
    Watched,
    Skipped,
    Dismissed,
}
