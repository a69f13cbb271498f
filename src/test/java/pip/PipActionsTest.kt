/*
 * Checks that picture-in-picture remote actions built by PipActionsFactory, once sent as pending
 * intents, reach a PipActionsListener through a registered PipActionsReceiver, and that
 * PipModeReceiver hands a boolean mode extra to its callback. Each listener call appends a tag to
 * heard, so assertions compare the order of calls. Sent intents arrive as broadcasts, so the
 * receiver is registered before sending and the main looper is idled before checking.
 */
package pip

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.welravel.skystore.player.PlayerApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The picture-in-picture window's actions reach the player through the receiver, and the mode broadcast through its own. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PlayerApplication::class)
class PipActionsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private val heard = mutableListOf<String>()

    private val listener = object : PipActionsListener {
        override fun onSeekForward() { heard.add("forward") }
        override fun onSeekBackward() { heard.add("backward") }
        override fun onPlay() { heard.add("play") }
        override fun onPause() { heard.add("pause") }
        override fun onEnterPip() { heard.add("enter") }
    }

    @Test
    fun windowActionsReachThePlayer() {
        context.registerReceiver(PipActionsReceiver(listener), IntentFilter(PipActions.action), Context.RECEIVER_NOT_EXPORTED)
        val playing = PipActionsFactory(context).createActions(PipState.Playing)
        // A playing window offers three actions, with pause in the middle.
        assertEquals(listOf("Back 10 seconds", "Pause", "Forward 10 seconds"), playing.map { it.title.toString() })
        playing.forEach { it.actionIntent.send() }
        // In the paused set the middle action is play, heard last.
        PipActionsFactory(context).createActions(PipState.Paused)[1].actionIntent.send()
        // The broadcasts wait on the main looper; without idling, heard would still be empty at
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("backward", "pause", "forward", "play"), heard)
    }

    @Test
    fun requestAndModeBroadcastsAsMainActivitySendsThem() {
        val receiver = PipActionsReceiver(listener)
        // Called directly, onReceive needs no registration; the extra value 1 maps to onEnterPip.
        receiver.onReceive(context, Intent(PipActions.action).putExtra(cl.i_2.a(20652), 1))
        // A broadcast without a known control is ignored.
        receiver.onReceive(context, Intent(PipActions.action).putExtra(cl.i_2.a(20652), 9))
        receiver.onReceive(context, Intent(PipActions.action))
        assertEquals(listOf("enter"), heard)

        val modes = mutableListOf<Boolean>()
        val modeReceiver = PipModeReceiver { modes.add(it) }
        modeReceiver.onReceive(context, Intent(cl.i_2.a(20654)).putExtra(cl.i_2.a(20655), true))
        modeReceiver.onReceive(context, Intent(cl.i_2.a(20654)).putExtra(cl.i_2.a(20655), false))
        assertEquals(listOf(true, false), modes)
    }
}
