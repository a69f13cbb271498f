package display

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display

/**
 * Reads displays from the system's [DisplayManager], as the SDK's hardware capability checks do.
 */
class DisplayManagerWrapper(context: Context) {
    private val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager

    /** The display with [displayId], or null when there is none. */
    fun getDisplay(displayId: Int): Display? = displayManager.getDisplay(displayId)
}
