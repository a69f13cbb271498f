package pip

/** Whether the player in the picture-in-picture window plays or is paused; it picks the window's actions. */
sealed class PipState {
    object Playing : PipState()

    object Paused : PipState()
}
