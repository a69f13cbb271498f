package com.welravel.skystore.downloadsapi

import com.welravel.skystore.FlutterHost
import com.welravel.skystore.player.PlayerApplication
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import strings.StringDecoder

/** The downloads plugin takes its method channel when the host registers it, and lets it go when detached. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PlayerApplication::class)
class DownloadsPluginTest {
    private val channel = StringDecoder.decode(31362)

    @Test
    fun registeredPluginTakesItsChannelUntilDetached() {
        val engine = FlutterEngine(RuntimeEnvironment.getApplication())
        val dart = FlutterHost(engine)
        assertEquals("notImplemented", dart.invoke(channel, "getPlatformVersion", null).kind)

        FlutterHost.registerWith(engine)
        // The plugin handles no method: the call is taken and never answered.
        assertEquals("none", dart.invoke(channel, "getPlatformVersion", null).kind)

        engine.plugins.remove(DownloadsPlugin::class.java)
        assertEquals("notImplemented", dart.invoke(channel, "getPlatformVersion", null).kind)
    }
}
