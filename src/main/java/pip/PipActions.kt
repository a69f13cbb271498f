package pip

/**
 * The broadcast the picture-in-picture controls send: MainActivity's picture-in-picture request and
 * the window's actions share its action and its control extra.
 */
object PipActions {
    /** The broadcast's action (the one MainActivity sends on a picture-in-picture request). */
    val action: String get() = cl.i_2.a(20651)

    /** The extra that holds the control. */
    val controlExtra: String get() = cl.i_2.a(20652)

    /** The extra of MainActivity's mode broadcast that holds whether the app is in picture-in-picture. */
    val inPipModeExtra: String get() = cl.i_2.a(20655)

    /** The controls; ENTER_PIP is the 1 that MainActivity sends. */
    const val ENTER_PIP = 1
    const val PLAY = 2
    const val PAUSE = 3
    const val SEEK_FORWARD = 4
    const val SEEK_BACKWARD = 5
}
