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
 * not decode, so SQLite refuses the first statement), and a player controller attaches to a view.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CoreSDKTest {

    private object Ovp : OvpProviderBase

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

        sdk.setDependencies(CoreSDK.CoreSDKDependencies(AliasedInjector(injector)))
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
