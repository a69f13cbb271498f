/*
 * Reports the current input mode and whether a given Int mode is supported.
 */
package input

import androidx.compose.ui.ExperimentalComposeUiApi

interface InputModeHandler {
    @ExperimentalComposeUiApi
    fun isSupported(inputMode: Int): Boolean

    fun getMode(): Int
}
