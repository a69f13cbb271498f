package input

import androidx.compose.ui.k_2

/**
 * Modes are passed and returned as raw Int values, not InputMode.
 */
interface InputModeHandler {
    @k_2
    fun isSupported(inputMode: Int): Boolean

    fun getMode(): Int
}
