/*
 * Checks that PlayerFactory2.instance, bound as a DI factory over PlayerSetup, picks the engine
 * item class by playback type. Each lookup builds a new setup holding a fresh VideoPlayerView, the
 * default configuration and a capabilities proxy that throws on any call. Building an item must
 * therefore not call into the capabilities. The container also binds a live CSAI position provider
 * as a singleton next to the item factory.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.PlayerSetup
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemImpl
import com.sky.core.player.sdk.playerEngine.playerBase.csaiadprovider.LiveCSAIPlayerPositionProviderImpl
import com.sky.core.player.sdk.playerEngine.playerBase.csaiadprovider.PlayerPositionProvider
import com.sky.core.player.sdk.playerEngine.playerBase.live.LivePlayerEngineItemImpl
import com.sky.core.player.sdk.playerEngine.playerBase.vod.VodPlayerEngineItemImpl
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.HardwareCapabilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

/** The DI's engine item factory builds the live item for live playback and the VOD item otherwise. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlayerFactory2Test {

    /**
     * Any call on this proxy throws, so any capabilities access while an item is built would fail
     * the lookup.
     */
    private val capabilities = Proxy.newProxyInstance(
        HardwareCapabilities::class.java.classLoader, arrayOf(HardwareCapabilities::class.java)
    ) { _, _, _ -> throw UnsupportedOperationException() } as HardwareCapabilities

    private val di = DI {
        // A singleton on the main dispatcher, created on first lookup.
        bind<PlayerPositionProvider>() with singleton { LiveCSAIPlayerPositionProviderImpl(CoroutineScope(Dispatchers.Main)) }
        // this is the binding's DI context, handed to PlayerFactory2.instance together with the
        // setup so that it can resolve other bindings.
        bind<PlayerEngineItemImpl>() with factory { setup: PlayerSetup -> PlayerFactory2.instance(this, setup) }
    }

    /**
     * Because the binding is a factory, each call builds a fresh setup and a fresh item.
     */
    private fun itemFor(type: PlaybackType): PlayerEngineItemImpl = di.direct.instance<PlayerSetup, PlayerEngineItemImpl>(
        arg = PlayerSetup(VideoPlayerView(RuntimeEnvironment.getApplication()), capabilities, PlayerConfiguration(), type)
    )

    @Test
    fun liveTypesGetTheLiveItemAndTheOthersTheVodItem() {
        // Linear and SingleLiveEvent must get the live item; VOD and FullEventReplay must get the
        // VOD item.
        assertTrue(itemFor(PlaybackType.Linear) is LivePlayerEngineItemImpl)
        assertTrue(itemFor(PlaybackType.SingleLiveEvent) is LivePlayerEngineItemImpl)
        assertTrue(itemFor(PlaybackType.VOD) is VodPlayerEngineItemImpl)
        assertTrue(itemFor(PlaybackType.FullEventReplay) is VodPlayerEngineItemImpl)
    }
}
