package com.sky.core.player.sdk.core

import android.app.Activity
import android.database.sqlite.SQLiteException
import app.errors.PlayerError
import app.util.PlayerConfigurationFactory
import app.util.PlayerInitializer
import com.comcast.helio.runUntil
import com.sky.core.player.sdk.common.AdsMode
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.db.RoomDatabaseBase
import com.sky.core.player.sdk.data.StageConfigState
import com.sky.core.player.sdk.data.UrlSessionItem
import com.sky.core.player.sdk.db.SdkDatabasesImpl
import com.sky.core.player.sdk.downloads.DownloadManagerImpl
import com.sky.core.player.sdk.ovpService.OvpProviderBase
import com.sky.core.player.sdk.playerController.PlayerController
import com.sky.core.player.sdk.prefetch.PrefetchState2
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.DefaultUserAgentProvider
import com.sky.core.player.sdk.util.HardwareCapabilities
import errors.PlayerException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The app's PlayerInitializer initialises and configures the SDK: CoreSDK builds its Kodein
 * injector over the application, the configuration reaches the container, the injector's Room
 * database opens on the application (its schema is hidden strings that the decoder stand-in does
 * not decode, so SQLite refuses the first statement), and, with no test container, a player
 * controller attaches to a view, and the user agent, the download manager and a prefetch session
 * come from the app's own bindings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CoreSDKTest {

    private object Ovp : OvpProviderBase

    @After
    fun forget() = CoreSDK.setInstance(null)

    @Test
    fun theAppInitialisesAndConfiguresTheSdkWhoseServicesComeFromItsOwnBindings() {
        val app = RuntimeEnvironment.getApplication()
        val sdk = CoreSDK.getInstanceOrCreate()
        assertFalse(sdk.isInitialized())

        val outcome = mutableListOf<Any>()
        PlayerInitializer.initialize(
            sdk, PlayerConfigurationFactory, app, Ovp, "store",
            SingleShotCallback<Unit, PlayerError>(onSuccess = { outcome += it }, onError = { outcome += it }),
        )

        assertTrue(sdk.isInitialized())
        assertEquals(listOf<Any>(Unit), outcome)
        val injector = sdk.requireDependencies().coreInjector
        assertSame(Ovp, injector.ovpService)
        // The configuration the app built is the one the container hands out.
        val configuration = injector.di.direct.instance<PlayerConfiguration2>()
        assertSame(injector.playerData, configuration)
        assertEquals("store", configuration.clientName)

        val databases = injector.di.direct.instance<RoomDatabaseBase>()
        assertTrue(databases is SdkDatabasesImpl)
        assertThrows(SQLiteException::class.java) { databases.getDatabase().getOfflineInfoDao().getAll() }

        // The SDK's services through its own bindings: each read meets its binding (the stand-in
        // decoders give the numbers of one key one token).
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val controller: PlayerController = sdk.attachPlayerController(VideoPlayerView(activity), activity)
        assertTrue(controller.toString(), controller is com.sky.core.player.sdk.playerController.PlayerControllerImpl)
        assertEquals(DefaultUserAgentProvider.getUserAgent(), sdk.requireDependencies().userAgent)
        val downloads = sdk.getDownloadManager()
        assertTrue(downloads is DownloadManagerImpl)
        val item = UrlSessionItem("http://127.0.0.1:8099/media/title.mpd", PlaybackType.VOD)
        // The prefetch session starts and stops at its add-on manager, whose background scope the
        // add-on injector binds as a factory and the manager reads as an instance.
        val prefetch = sdk.createPrefetchSession(app, item, StageConfigState(AdsMode.STOP_AT_ADS))
        runUntil { prefetch.item is PrefetchState2.Error }
        assertTrue("${prefetch.item}", "${prefetch.item}".contains(strings.StringDecoder.decode(39030)))
        // The capabilities ask for the UI mode service by a hidden name, which only the tests'
        // application answers; with it (and the test container's display manager under its tag)
        // they are the player's capabilities that FlavorDependentModule binds.
        assertThrows(NullPointerException::class.java) { sdk.getPlayerCapabilities() }
        PlayerInitializer.initialize(
            sdk, PlayerConfigurationFactory, SdkTestContext(app), Ovp, "store",
            SingleShotCallback<Unit, PlayerError>(onSuccess = {}, onError = { throw AssertionError("$it") }),
        )
        val aliased = AliasedInjector(sdk.requireDependencies().coreInjector)
        sdk.setDependencies(CoreSDK.CoreSDKDependencies(aliased))
        assertSame(aliased.di.direct.instance<HardwareCapabilities>(tag = cl.i_2.a(10999)), sdk.getPlayerCapabilities())
    }

    @Test
    fun beforeInitialisingTheSdkRefusesItsServicesAndConfigureReplacesOnlyThePlayerData() {
        val app = RuntimeEnvironment.getApplication()
        val sdk = CoreSDK.getInstanceOrCreate()
        assertThrows(PlayerException::class.java) { sdk.getDownloadManager() }

        val first = PlayerConfigurationFactory.createConfiguration(app, "first")
        sdk.initialize(first, app, Ovp)
        val injector = sdk.requireDependencies().coreInjector
        val second = PlayerConfigurationFactory.createConfiguration(app, "second")
        sdk.configure(app, second)

        // configure keeps the injector and its video platform, and hands out the new data.
        assertSame(injector, sdk.requireDependencies().coreInjector)
        assertSame(second, injector.di.direct.instance<PlayerConfiguration2>())
        // initialize builds a new injector.
        sdk.initialize(first, app, Ovp)
        assertFalse(injector === sdk.requireDependencies().coreInjector)
    }
}
