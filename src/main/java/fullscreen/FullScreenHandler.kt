package fullscreen

import android.app.Activity
import android.view.View
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * What a [FullScreenHandler] works on: the player's view, the activity whose window goes full
 * screen, and the callback told of each change.
 */
class FullScreenHandlerArgs(
    val view: View?,
    val activity: Activity,
    val onFullScreenChanged: (Boolean) -> Unit,
)

/**
 * Takes the activity's window in and out of full screen by hiding and showing the system bars;
 * each change is reported to [FullScreenHandlerArgs.onFullScreenChanged].
 */
class FullScreenHandler(private val args: FullScreenHandlerArgs) {

    var isFullScreen: Boolean = false
        private set

    private val insetsController: WindowInsetsControllerCompat
        get() = WindowCompat.getInsetsController(args.activity.window, args.view ?: args.activity.window.decorView)

    fun enter() {
        insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        insetsController.hide(WindowInsetsCompat.Type.systemBars())
        setFullScreen(true)
    }

    fun exit() {
        insetsController.show(WindowInsetsCompat.Type.systemBars())
        setFullScreen(false)
    }

    private fun setFullScreen(fullScreen: Boolean) {
        if (isFullScreen != fullScreen) {
            isFullScreen = fullScreen
            args.onFullScreenChanged(fullScreen)
        }
    }
}
