package pip

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Reports MainActivity's picture-in-picture mode broadcasts: whether the app is now in the window. */
class PipModeReceiver(private val onPipModeChanged: (Boolean) -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        onPipModeChanged(intent.getBooleanExtra(PipActions.inPipModeExtra, false))
    }
}
