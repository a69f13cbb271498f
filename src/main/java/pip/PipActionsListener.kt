package pip

/** What the picture-in-picture controls ask of the player. */
interface PipActionsListener {
    fun onSeekForward()

    fun onSeekBackward()

    fun onPlay()

    fun onPause()

    fun onEnterPip()
}
