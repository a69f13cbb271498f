/*
 * Tests the player controller against a real controller manager and a stub injector. Dynamic
 * proxies record every call into one ordered list, and the injector's SessionController2 factory
 * keeps each PlaybackSession it is given. The host's lifecycle registry is driven by hand, from
 * RESUMED to CREATED to DESTROYED, and the recorded calls and the manager's registrations are
 * checked after each step. The steps depend on their order: the first session must be cleared
 * before a second one can be created, and nothing can be created after DESTROYED.
 */
package com.sky.core.player.sdk.playerController

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.error.CodedException
import app.player.MediaDrmProvider
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.AppBrand
import com.sky.core.player.sdk.data.EntitlementKey
import com.sky.core.player.sdk.data.PlaybackSession
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.data.UrlSessionItem
import com.sky.core.player.sdk.di.PlayerComponent
import com.sky.core.player.sdk.sessionController.SessionController2
import com.sky.core.player.sdk.util.ThreadScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import timing.TimeRange
import java.lang.reflect.Proxy

/**
 * The player controller creates one session at a time through the player's injector, registers
 * itself with the controller manager while it has one, ends the session when its host stops and
 * gives up the player's injector when its host is destroyed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlayerControllerImplTest {

    /**
     * Holds entries of the form "name.method" in the order they happened, plus injector.release.
     * The assertions compare whole lists, so both the order and any extra calls count.
     */
    private val calls = mutableListOf<String>()
    /**
     * Holds each session passed to the factory, in creation order. Its size gives the name of the
     * next proxy, so the first session is session1, the second session2 and so on.
     */
    private val sessions = mutableListOf<PlaybackSession>()

    /**
     * The proxy returns its identity hash for hashCode, false for equals and its name for
     * toString. Every other method is recorded and returns null. A null result is only safe for
     * methods that return an object or Unit, because a proxy that returns null for a primitive
     * return type throws NullPointerException.
     */
    private inline fun <reified T> recording(name: String): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, _ ->
            when (method.name) {
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> false
                "toString" -> name
                else -> { calls += "$name.${method.name}"; null }
            }
        } as T

    /**
     * The manager is real. Its DI supplies a TimeRange of zero and a configuration built from an
     * entitlement key, and registered() inspects its private list of controllers.
     */
    private val manager = PlayerControllerManager(DI {
        bind<TimeRange>() with instance(object : TimeRange {
            override val startMs = 0L
            override val endMs = 0L
        })
        bind<PlayerConfiguration2>() with instance(PlayerConfiguration2(EntitlementKey("provider", AppBrand.Now, "GB")))
    })

    private val injector = object : PlayerComponent {
        override val di = DI {
            bind<ThreadScope>() with singleton { ThreadScope() }
            bind<PlayerControllerManager>() with instance(manager)
            bind<MediaDrmProvider>() with instance(recording<MediaDrmProvider>("drm"))
            // Each time this factory is resolved, it adds the session and returns a new recording
            // proxy, so the calls of the first session appear as session1.*.
            bind<SessionController2>() with factory { session: PlaybackSession ->
                sessions += session
                recording<SessionController2>("session${sessions.size}")
            }
        }
        // Only records the call, so the test can check that the release happens last.
        override fun release() { calls += "injector.release" }
    }

    private val host = object : LifecycleOwner {
        // createUnsafe builds a registry that does not enforce main-thread access, which lets the
        // test change its state directly.
        val registry = LifecycleRegistry.createUnsafe(this)
        override val lifecycle: Lifecycle get() = registry
    }

    private val item = UrlSessionItem("http://127.0.0.1/stream.mpd", PlaybackType.VOD)

    /**
     * Reads the private field activePlayerControllers by reflection. This breaks if the field is
     * renamed or stops being a List.
     */
    private fun registered() = manager.javaClass.getDeclaredField("activePlayerControllers")
        .apply { isAccessible = true }.get(manager) as List<*>

    @Test
    fun `one session at a time, ended with its host and given up on destroy`() {
        // The host is RESUMED before the controller is built, so the controller starts under an
        // active lifecycle.
        host.registry.currentState = Lifecycle.State.RESUMED
        val controller = PlayerControllerImpl(host.lifecycle, injector)
        val options = PlayerConfiguration()

        val first = controller.createSession(item, options)
        // single() also checks that exactly one session was made by this first call.
        assertEquals(item, sessions.single().sessionItem)
        assertSame(options, sessions.single().sessionOptions)
        assertEquals(1, registered().size)

        // A second session waits until the first is cleared.
        try {
            // Must throw CodedException. The AssertionError on the next line is not a
            // CodedException, so the catch does not swallow it.
            controller.createSession(item, options)
            throw AssertionError("a second session was created")
        } catch (expected: CodedException) {
        }

        // The host stopping ends the session.
        host.registry.currentState = Lifecycle.State.CREATED
        // Moving from RESUMED down to CREATED passes through pause and stop. The only recorded
        // call is the session's stop, with no shutdown or DRM reset yet.
        assertEquals(listOf("session1.stop"), calls)

        // The session clears itself: it is shut down, the DRM is reset and the controller unregistered.
        sessions.single().clearSession()
        // Clearing the session adds shutdown and then the DRM reset, in that order, after the
        // earlier stop.
        assertEquals(listOf("session1.stop", "session1.shutdown", "drm.reset"), calls)
        // The controller's registration is removed when the session clears.
        assertEquals(0, registered().size)

        // Then a new session can be created.
        val second = controller.createSession(item, options)
        // The second create makes a new session, so the factory has now been resolved twice.
        assertNotSame(first, second)

        // The host's destruction releases the player's injector; no session can be created after it.
        host.registry.currentState = Lifecycle.State.DESTROYED
        // Destroying the host releases the injector as the latest recorded call.
        assertEquals("injector.release", calls.last())
        // The second session is cleared, and after that a create fails with
        // IllegalArgumentException rather than the CodedException seen while a session was active.
        sessions.last().clearSession()
        try {
            controller.createSession(item, options)
            throw AssertionError("a session was created after destroy")
        } catch (expected: IllegalArgumentException) {
        }
    }
}
