/*
 * Shows that ExternalDisplayAddon registers an HDMIReceiver with the application when the session
 * starts, turns plug broadcasts into AddonSessionState actions on SessionCallbacks, and
 * unregisters the receiver when the session ends. The test finds the registered receiver through
 * Robolectric's shadow of the application and calls its onReceive directly, so each plug is
 * handled synchronously. The container mirrors the injector's bindings: the app configuration, an
 * unconfined scope under a tag, a Logger2 factory, the session callbacks and a wrapper provider
 * over the same container.
 */
package com.sky.core.player.sdk.addon.externalDisplay

import android.app.Application
import android.content.Intent
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.AddonConfiguration
import com.sky.core.player.addon.common.AddonSessionState
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.addon.common.internal.util.ConsoleLogger
import com.sky.core.player.addon.common.internal.util.Logger2
import com.sky.core.player.sdk.addon.SessionCallbacks
import com.sky.core.player.addon.common.playout.ScreenCaptureEvent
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
import org.kodein.di.provider
import org.kodein.di.singleton
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.ref.WeakReference

/**
 * The external display add-on, started with the session, turns HDMI plug events into the actions
 * the session performs: stop for a detected display, or a bitrate cap lifted again when it goes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the add-on needs no app of its own
class ExternalDisplayAddonTest {

    /**
     * Receivers are both registered with and looked up from this same application, which also
     * backs the AddonConfig.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    private val session = SessionCallbacks()

    // The bindings the add-on injector gives the add-on: the session's callbacks by weak
    // reference and the display wrapper over the same container.
    private val injector = object : CommonDi {
        override val di: DI = DI {
            bind<AddonConfig>() with instance(
                AddonConfiguration(app, "agent", "1.0", "1.0", "store", "1.0", "bundle", "1", "en")
            )
            // Unconfined, so work the wrapper launches runs inside the plug call.
            bind<CoroutineScope>(tag = cl.i_2.a(40660)) with instance(CoroutineScope(Dispatchers.Unconfined))
            // Each Logger2 lookup passes a tag and gets its own ConsoleLogger.
            bind<Logger2>() with factory { tag: String -> ConsoleLogger(tag) }
            bind<WeakReference<AddonCallbacks>>() with singleton { WeakReference<AddonCallbacks>(session) }
            // A provider binding builds a new wrapper for every lookup.
            bind<ExternalDisplayWrapper>() with provider { ExternalDisplayWrapperImpl(di) }
        }
    }

    /**
     * Lists the receivers registered for the intent action and keeps only HDMIReceivers.
     */
    private fun hdmiReceivers() =
        shadowOf(app).getReceiversForIntent(Intent(cl.i_2.a(40850))).filterIsInstance<HDMIReceiver>()

    /**
     * Hands the plug intent with its boolean extra straight to the receiver. single() fails unless
     * exactly one receiver is registered.
     */
    private fun plug(connected: Boolean) =
        hdmiReceivers().single().onReceive(app, Intent(cl.i_2.a(40684)).putExtra(cl.i_2.a(40685), connected))

    @Test
    fun hdmiPlugStopsTheSessionUntilTheSessionEnds() {
        // Enabled, with the default display state, which yields a stop action.
        val addon = ExternalDisplayAddon(DisplayConfig(enabled = true), injector)
        addon.sessionWillStart(null)

        plug(connected = true)
        // Connecting a display asks the session to stop, giving ExternalDisplayDetected as the
        // reason.
        assertEquals(listOf(AddonSessionState.StopReason(ScreenCaptureEvent.ExternalDisplayDetected)), session.actions)
        // A detected display has no clearing action.
        plug(connected = false)
        // The unplug adds nothing.
        assertEquals(1, session.actions.size)

        addon.onSessionKilled()
        // Killing the session unregisters the receiver.
        assertTrue(hdmiReceivers().isEmpty())
    }

    @Test
    fun bitrateCapIsSetOnPlugAndLiftedOnUnplug() {
        // A bitrate-limited state with a cap of 1 500 000.
        val addon = ExternalDisplayAddon(DisplayConfig(true, ExternalDisplayState.BitrateLimited(1_500_000L)), injector)
        addon.sessionWillStart(null)

        plug(connected = true)
        plug(connected = false)
        // Plugging in sets MaxBitrate to the configured cap; unplugging sends MaxBitrate(null),
        // which lifts it.
        assertEquals(
            listOf(AddonSessionState.MaxBitrate(1_500_000L), AddonSessionState.MaxBitrate(null)),
            session.actions
        )
        // Ends the session by the other end path; nothing is asserted afterwards.
        addon.onSessionEndAfterContentFinished()
    }
}
