package com.sky.core.player.sdk.core

import android.app.Activity
import android.database.sqlite.SQLiteException
import app.errors.PlayerError
import app.util.PlayerConfigurationFactory
import app.util.PlayerInitializer
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.db.RoomDatabaseBase
import com.sky.core.player.sdk.db.SdkDatabasesImpl
import com.sky.core.player.sdk.ovpService.OvpProviderBase
import com.sky.core.player.sdk.playerController.PlayerController
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.di.CoreInjector
import com.sky.core.player.sdk.di.PlayerComponent
import com.sky.core.player.sdk.di.PlayerContext
import com.sky.core.player.sdk.di.PlayerContextScope
import errors.PlayerException
import org.kodein.di.Copy
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.multiton
import org.kodein.di.on
import org.kodein.di.provider
import org.kodein.di.scoped
import strings.StringDecoder.decode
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
 * not decode, so SQLite refuses the first statement), and a player controller attaches to a view.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CoreSDKTest {

    private object Ovp : OvpProviderBase

    /**
     * The injector as CoreSDK built it, extended with the names its player module reads under
     * other hidden-string numbers than it binds them (the stand-in decoder gives each number its
     * own token, the app's decoder one string for both), each joined to the module's own binding.
     */
    private class Aliased(private val real: CoreInjector) : CoreInjector by real {
        override val di: DI = DI {
            // copied whole, so the player module's cached bindings resolve here, where the names meet
            extend(real.di, allowOverride = true, copy = Copy.All)
            bind<PlayerComponent>(tag = cl.i_2.a(22085)) with scoped(PlayerContextScope).multiton { context: PlayerContext ->
                di.on(context).direct.instance<PlayerContext, PlayerComponent>(tag = cl.i_2.a(304), arg = context)
            }
            bind<DIAware>(tag = cl.i_2.a(22103)) with provider { this@Aliased }
            bind<Boolean>(tag = cl.i_2.a(22086)) with provider { instance<Boolean>(tag = cl.i_2.a(305)) }
        }
    }

    @After
    fun forget() = CoreSDK.setInstance(null)

    @Test
    fun theAppInitialisesAndConfiguresTheSdkThroughItsInjectorAndAttachesAControllerToAView() {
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

        sdk.setDependencies(CoreSDK.CoreSDKDependencies(Aliased(injector)))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val controller: PlayerController = sdk.attachPlayerController(VideoPlayerView(activity), activity)
        assertTrue(controller.toString(), controller is com.sky.core.player.sdk.playerController.PlayerControllerImpl)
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
