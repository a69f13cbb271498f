package pip

import android.app.PendingIntent
import android.app.RemoteAction
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import com.welravel.skystore.app.R

/** Builds the picture-in-picture window's actions: back, play or pause, forward. */
class PipActionsFactory(private val context: Context) {

    /** Playing offers pause, paused offers play; both seek back and forward. */
    fun createActions(state: PipState): List<RemoteAction> {
        val middle = when (state) {
            PipState.Playing -> action(PipActions.PAUSE, android.R.drawable.ic_media_pause, R.string.pip_pause)
            PipState.Paused -> action(PipActions.PLAY, android.R.drawable.ic_media_play, R.string.pip_play)
        }
        return listOf(
            action(PipActions.SEEK_BACKWARD, android.R.drawable.ic_media_rew, R.string.pip_seek_backward),
            middle,
            action(PipActions.SEEK_FORWARD, android.R.drawable.ic_media_ff, R.string.pip_seek_forward),
        )
    }

    private fun action(control: Int, icon: Int, title: Int): RemoteAction {
        val intent = Intent(PipActions.action)
            .setPackage(context.packageName)
            .putExtra(PipActions.controlExtra, control)
        // One request code a control, so that each action keeps its own intent.
        val pendingIntent = PendingIntent.getBroadcast(context, control, intent, PendingIntent.FLAG_IMMUTABLE)
        val text = context.getString(title)
        return RemoteAction(Icon.createWithResource(context, icon), text, text, pendingIntent)
    }
}
