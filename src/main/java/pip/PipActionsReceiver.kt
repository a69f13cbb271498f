/*
 * Maps the control number carried in a broadcast's extra to one PipActionsListener call. The
 * pending intents from PipActionsFactory and the ENTER_PIP request carry these numbers.
 */
package pip

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Hands the picture-in-picture controls' broadcasts to the player; an unknown control is ignored. */
class PipActionsReceiver(private val listener: PipActionsListener) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra reads as 0, which matches no control, so such an intent does nothing.
        when (intent.getIntExtra(PipActions.controlExtra, 0)) {
            PipActions.ENTER_PIP -> listener.onEnterPip()
            PipActions.PLAY -> listener.onPlay()
            PipActions.PAUSE -> listener.onPause()
            PipActions.SEEK_FORWARD -> listener.onSeekForward()
            PipActions.SEEK_BACKWARD -> listener.onSeekBackward()
        }
    }
}
