package com.sky.core.player.sdk.core

import android.app.Activity
import android.os.Looper
import app.errors.PlayerError
import app.util.PlayerConfigurationFactory
import app.util.PlayerInitializer
import com.comcast.helio.FakeAacDecoder
import com.comcast.helio.LocalStreamServer
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.UrlSessionItem
import com.sky.core.player.sdk.playerController.PlayerController
import com.sky.core.player.sdk.sessionController.DelegatingSessionController
import com.sky.core.player.sdk.sessionController.SessionEventListener
import com.sky.core.player.sdk.ui.VideoPlayerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.welravel.skystore.ui.plugins.videoplayercvsdk.player.OvpServiceStub
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The app's way to play: PlayerInitializer initialises and configures CoreSDK (over the SDK's
 * test container, AliasedInjector), a player controller attaches to a view, and the controller
 * creates sessions for streams of the engine's local test server, with the session's events to
 * the app's listener.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlaybackSessionTest {

    private val streams = LocalStreamServer(segments = 4) // 8 s, two audio languages

    private val events = mutableListOf<String>()

    /** The app's listener: every event it hears, by name and arguments. */
    private val listener = java.lang.reflect.Proxy.newProxyInstance(
        SessionEventListener::class.java.classLoader, arrayOf(SessionEventListener::class.java),
    ) { proxy, method, args ->
        when (method.name) {
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args?.get(0)
            "toString" -> "listener"
            else -> { events += "${method.name} ${args?.joinToString().orEmpty()}"; null }
        }
    } as SessionEventListener

    @After
    fun stop() {
        streams.close()
        CoreSDK.setInstance(null)
    }

    private fun controller(): PlayerController {
        FakeAacDecoder.install()
        val sdk = CoreSDK.getInstanceOrCreate()
        // as the app's video player initialises it, with its own video platform provider
        PlayerInitializer.initialize(
            sdk, PlayerConfigurationFactory, SdkTestContext(RuntimeEnvironment.getApplication()), OvpServiceStub(), "store",
            SingleShotCallback<Unit, PlayerError>(onSuccess = {}, onError = { throw AssertionError("$it") }),
        )
        sdk.setDependencies(CoreSDK.CoreSDKDependencies(AliasedInjector(sdk.requireDependencies().coreInjector)))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return sdk.attachPlayerController(VideoPlayerView(activity), activity)
    }

    private fun statuses() = events.filter { it.startsWith("onStatusChanged") }.map { it.substringAfter(' ') }

    /**
     * The session is built through the player controller's injector and starts, and the app's
     * listener hears it wait for content. Past that, its add-ons take the device context, where the
     * display record detector's wrapper reads a coroutine scope that the add-on injector binds only
     * as a factory (see the README), so the test goes no further.
     */
    @Test
    fun aVodSessionStartsThroughTheSdk() {
        val session = controller().createSession(
            UrlSessionItem(streams.dashUrl, PlaybackType.VOD),
            sessionEventListener = listener,
        )
        assertTrue("$session", session is DelegatingSessionController)
        assertEquals(listOf("WAITING_FOR_CONTENT"), statuses())
        assertEquals(emptyList<String>(), streams.requests)
    }

    /**
     * A live session starts the same way, and ending it through the controller kills it; the
     * listener hears it, and the controller then takes a new session.
     */
    @Test
    fun aLiveSessionStartsAndTheControllerEndsIt() {
        val controller = controller()
        controller.createSession(UrlSessionItem(streams.liveDashUrl, PlaybackType.Linear), sessionEventListener = listener)
        assertEquals(listOf("WAITING_FOR_CONTENT"), statuses())

        controller.endSession()
        assertEquals(listOf("WAITING_FOR_CONTENT", "KILLED"), statuses())
        shadowOf(Looper.getMainLooper()).idle()
        controller.createSession(UrlSessionItem(streams.liveDashUrl, PlaybackType.Linear), sessionEventListener = listener)
        assertEquals(listOf("WAITING_FOR_CONTENT", "KILLED", "WAITING_FOR_CONTENT"), statuses())
    }
}
