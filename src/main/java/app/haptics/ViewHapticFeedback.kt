/*
 * Maps a feedback kind onto an Android view haptic call: primary plays the long-press effect,
 * secondary the text-handle-move effect.
 */
package app.haptics

import android.view.HapticFeedbackConstants
import android.view.View

internal class ViewHapticFeedback(private val view: View) : HapticFeedbackHandler {

    override fun perform(hapticFeedbackType: HapticFeedbackType) {
        // A value that matches neither code falls through the when and produces no feedback.
        when(hapticFeedbackType.value) {
            HapticFeedbackConfig.getPrimaryFeedbackValue() -> {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            }
            HapticFeedbackConfig.getSecondaryFeedbackValue() -> {
                view.performHapticFeedback(HapticFeedbackConstants.TEXT_HANDLE_MOVE)
            }
        }
    }
}
