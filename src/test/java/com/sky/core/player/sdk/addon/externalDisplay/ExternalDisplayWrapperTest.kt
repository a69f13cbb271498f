/*
 * Exercises ExternalDisplayWrapperImpl on its own, without the add-on, against a container that
 * holds just the app configuration, an unconfined scope under a tag and a logger factory. start
 * registers an HDMIReceiver with the application and keeps the given callback.
 * checkForExternalDisplay holds back until a broadcast arrives. Plug intents go straight into the
 * receiver, and shutdown unregisters it. The callback records each call as a string, so the
 * assertions check both which callbacks ran and their order.
 */
package com.sky.core.player.sdk.addon.externalDisplay

import android.app.Application
import android.content.Intent
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.AddonConfiguration
import com.sky.core.player.addon.common.internal.util.ConsoleLogger
import com.sky.core.player.addon.common.internal.util.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** HDMI plug broadcasts reach the session's external-display callback through the wrapper the add-on starts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the add-on needs no app of its own
class ExternalDisplayWrapperTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    private val di = DI {
        bind<AddonConfig>() with instance(
            AddonConfiguration(app, "agent", "1.0", "1.0", "store", "1.0", "bundle", "1", "en")
        )
        bind<CoroutineScope>(tag = cl.i_2.a(40660)) with instance(CoroutineScope(Dispatchers.Unconfined))
        bind<Logger2>() with factory { tag: String -> ConsoleLogger(tag) }
    }

    /**
     * Lists the receivers registered for the intent action and keeps only HDMIReceivers.
     */
    private fun hdmiReceivers() =
        shadowOf(app).getReceiversForIntent(Intent(cl.i_2.a(40850))).filterIsInstance<HDMIReceiver>()

    /**
     * Calls the receiver directly with the plug intent and its boolean extra.
     */
    private fun plug(receiver: HDMIReceiver, connected: Boolean) =
        receiver.onReceive(app, Intent(cl.i_2.a(40684)).putExtra(cl.i_2.a(40685), connected))

    @Test
    fun hdmiPlugEventsReachTheSession() {
        val events = mutableListOf<String>()
        // Records each callback in call order.
        val session = object : ExternalDisplayCallback {
            override fun onDetected() { events += "detected" }
            override fun onCleared() { events += "cleared" }
        }
        val wrapper = ExternalDisplayWrapperImpl(di)

        wrapper.start(session)
        // The check is issued before any broadcast has arrived.
        wrapper.checkForExternalDisplay()
        // The check waits for the first HDMI broadcast before it looks at the displays.
        assertTrue(events.isEmpty())

        // start registered exactly one receiver.
        val receiver = hdmiReceivers().single()
        // This one call runs two callbacks: the plug's own report and the check it releases.
        plug(receiver, connected = true)
        // The plug itself reports a display; the check that was waiting finds none attached.
        assertEquals(listOf("detected", "cleared"), events)

        plug(receiver, connected = false)
        // With no check pending, the unplug adds only a single cleared.
        assertEquals(listOf("detected", "cleared", "cleared"), events)

        // shutdown unregisters the receiver that start registered.
        wrapper.shutdown()
        assertTrue(hdmiReceivers().isEmpty())
    }
}
