/*
 * Drives DisplayRecordDetectorAddon through initialise, sessionWillStart and setDeviceContext, and
 * reads FLAG_SECURE from a real Robolectric activity's window after each step. Each test builds
 * its own small Kodein container: an unconfined scope under a decoded tag, a singleton
 * DisplayRecordDetectorWrapperImpl over the same container, and, when asked, the session callbacks
 * held by weak reference. Leaving the callbacks out shows that initialise reports failure and the
 * window stays unsecured.
 */
package com.sky.core.player.sdk.addon.displayRecordDetector

import ads.tracking.CdnRouteInfo
import ads.tracking.PlaybackAsset
import android.app.Activity
import android.app.Application
import android.view.WindowManager
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.AddonConfiguration
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.sdk.addon.SessionCallbacks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import strings.StringDecoder
import java.lang.ref.WeakReference

/**
 * The display record detector add-on: once the session hands it the device context, the
 * player's window is marked secure so that it cannot be recorded or captured.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the add-on needs no app of its own
class DisplayRecordDetectorAddonTest {

    /**
     * The window checked by secure() belongs to this activity, and the same activity is the
     * context handed to the add-on.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val session = SessionCallbacks()

    /**
     * With withSession false, WeakReference<AddonCallbacks> is left unbound.
     */
    private fun injector(withSession: Boolean) = object : CommonDi {
        override val di: DI = DI {
            // An unconfined scope starts anything launched on it on the calling thread. The window
            // flag can therefore be read straight after setDeviceContext returns.
            bind<CoroutineScope>(tag = StringDecoder.decode(9937)) with instance(CoroutineScope(Dispatchers.Unconfined))
            bind<DisplayRecordDetectorWrapper>() with singleton { DisplayRecordDetectorWrapperImpl(di) }
            if (withSession) bind<WeakReference<AddonCallbacks>>() with singleton { WeakReference<AddonCallbacks>(session) }
        }
    }

    /**
     * Masks the window flags with FLAG_SECURE; a non-zero result means the flag is set.
     */
    private fun secure() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0

    private val context = AddonConfiguration(activity, "agent", "1.0", "1.0", "store", "1.0", "bundle", "1", "en")

    @Test
    fun deviceContextMakesThePlayerWindowSecure() {
        val addon = DisplayRecordDetectorAddon(injector(withSession = true))
        // initialise succeeds only because the callbacks binding exists.
        assertTrue(addon.initialise(PlaybackAsset("asset-1", CommonPlaybackType.Vod), remoteConfigData = CdnRouteInfo()))
        addon.sessionWillStart(null)
        // Starting the session alone leaves the window unsecured; the device context is what
        // triggers it.
        assertFalse(secure())

        addon.setDeviceContext(context)
        assertTrue(secure())
        // The window is secured without the add-on asking the session for any action.
        assertEquals(emptyList<Any>(), session.actions)
    }

    @Test
    fun withoutTheSessionTheAddonStaysOut() {
        val addon = DisplayRecordDetectorAddon(injector(withSession = false))
        // With no callbacks bound, initialise returns false.
        assertFalse(addon.initialise(PlaybackAsset("asset-1", CommonPlaybackType.Vod), remoteConfigData = CdnRouteInfo()))
        addon.setDeviceContext(context)
        // A later device context still does not secure the window.
        assertFalse(secure())
    }
}
