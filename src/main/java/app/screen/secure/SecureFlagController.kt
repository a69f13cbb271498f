/*
 * Reads and toggles FLAG_KEEP_SCREEN_ON on the window of the Activity assigned to activity.
 * isEnabled reports the flag's state; applySecureFlag adds or clears it to match the message. Both
 * throw NoActivityException until activity is set.
 */
package app.screen.secure

import android.app.Activity
import android.view.WindowManager
import strings.WindowFlagHelper
import unnamed.BooleanMessage
import unnamed.BooleanSetting

class SecureFlagController {
    var activity: Activity? = null

    /**
     * Bitwise test of the window flags; it dereferences activity with !!, so callers check for
     * null first.
     */
    private val isSecureFlagSet: Boolean
        get() {
            val window = activity!!.window
            return (window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0
        }

    fun isEnabled(): BooleanSetting {
        if (activity == null) throw NoActivityException()
        return BooleanSetting(isSecureFlagSet)
    }

    fun applySecureFlag(message: BooleanMessage){
        val currentActivity = activity ?: throw NoActivityException()
        val secureFlagSet = isSecureFlagSet
        // A message with a null enabledValue throws a NullPointerException here.
        val enable = message.enabledValue!!
        // Each branch changes the window only when the flag differs from the requested state.
        if (enable) {
            // Keep the screen on
            if (!secureFlagSet) {
                currentActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        } else if (secureFlagSet) {
            // Let the screen turn off again
            WindowFlagHelper.clearFlag(currentActivity.window, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
