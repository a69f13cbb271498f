package playererrors

/**
 * A playback error as the add-on callbacks report it: its code and a sub code (the auxiliary code,
 * as text; empty when there is none).
 */
data class PlaybackError(
    val errorCode: String,
    val subCode: String = "",
) {
    constructor(errorCode: String, auxCode: Int) : this(errorCode, auxCode.toString())
}
