/*
 * Boots MainActivity through Robolectric's activity controller under PlayerApplication and drives
 * it three ways: by reading the shared Cast context, by calling its method channel through
 * FlutterHost as Dart would, and by calling its picture-in-picture callbacks directly. Broadcasts
 * are checked both through receivers registered on the application and through the shadow's record
 * of sent intents. The main looper is idled before the receivers are read, so the broadcasts
 * posted there get delivered. The downloads test clears CoreSDK's instance in finally, so the SDK
 * it loads does not reach later tests.
 */
package com.welravel.skystore

import android.content.Context
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Looper
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.sky.core.player.sdk.core.CoreSDK
import com.welravel.skystore.downloadsapi.DownloadsApi
import com.welravel.skystore.downloadsapi.OptionalDownloadId
import com.welravel.skystore.player.PlayerApplication
import com.welravel.skystore.storecastapi.R
import com.welravel.skystore.storecastapi.ui.BelnorenControllerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pip.PipActionsListener
import pip.PipActionsReceiver
import pip.PipModeReceiver
import strings.StringDecoder.decode

/**
 * MainActivity's start with its Cast context, its picture-in-picture channel, as the Dart side calls
 * it, and its broadcasts, as the video player's receivers hear them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PlayerApplication::class)
class MainActivityTest {
    /**
     * The channel name is decoded once and shared by every call in this class.
     */
    private val channel = decode(20645)

    /** The Cast context that onCreate starts has the app's options and has found the Cast device. */
    @Test
    fun startsWithItsCastContext() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling the main looper lets work that onCreate posted run before the Cast context is
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        val cast = CastContext.getSharedInstance(activity)
        assertEquals(activity.getString(R.string.cast_app_id), cast.castOptions.receiverApplicationId)
        assertEquals(BelnorenControllerActivity::class.java.name, cast.castOptions.castMediaOptions!!.expandedControllerActivityClassName)
        assertEquals(CastState.NOT_CONNECTED, cast.castState)
    }

    @Test
    fun enablingPipMakesTheNextRequestBroadcastOnceAndDisablingStopsIt() {
        val app = RuntimeEnvironment.getApplication()
        // The feature is declared before the activity is built; the last test shows that without
        // it, the same enabling call still succeeds but leaves requests unhandled.
        shadowOf(app.packageManager).setSystemFeature(decode(20649), true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dart = FlutterHost(activity.flutterEngine)
        // the video player's receiver, under the action CvsdkVideoPlayer registers it for
        val heard = mutableListOf<String>()
        app.registerReceiver(PipActionsReceiver(object : PipActionsListener {
            override fun onSeekForward() {}
            override fun onSeekBackward() {}
            override fun onPlay() {}
            override fun onPause() {}
            override fun onEnterPip() { heard += "enter" }
        }), IntentFilter(decode(30979)), Context.RECEIVER_NOT_EXPORTED)

        // After enabling, one request returns true and sends one broadcast, scoped by package to
        // this app. The receiver turns that broadcast into a single onEnterPip.
        assertTrue(dart.invoke(channel, decode(20648), null).isSuccess)
        assertTrue(activity.onPictureInPictureRequested())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("enter"), heard)
        val sent = shadowOf(app).broadcastIntents
        assertEquals(cl.i_2.a(20651), sent.last().action)
        assertEquals(app.packageName, sent.last().`package`)
        // one-shot: the next request takes the default path
        assertFalse(activity.onPictureInPictureRequested())

        // Enabling and then disabling before a request leaves the request unhandled, and an
        // unknown method name gets notImplemented rather than an error.
        assertTrue(dart.invoke(channel, decode(20648), null).isSuccess)
        assertTrue(dart.invoke(channel, decode(20650), null).isSuccess)
        assertFalse(activity.onPictureInPictureRequested())
        assertTrue(dart.invoke(channel, "other", null).isNotImplemented)
    }

    @Test
    fun everyPipModeChangeIsBroadcastInThisApp() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // the video player's receiver, under the action CvsdkVideoPlayer registers it for
        val modes = mutableListOf<Boolean>()
        // Both changes, true then false, reach the receiver in call order once the looper idles.
        app.registerReceiver(PipModeReceiver { modes += it }, IntentFilter(decode(30980)), Context.RECEIVER_NOT_EXPORTED)

        activity.onPictureInPictureModeChanged(true, Configuration())
        activity.onPictureInPictureModeChanged(false, Configuration())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, false), modes)

        // Filtering the record by action leaves only the mode broadcasts, and each carries the new
        // mode as an extra, in call order.
        val sent = shadowOf(app).broadcastIntents.filter { it.action == cl.i_2.a(20654) }
        assertEquals(listOf(true, false), sent.map { it.extras?.get(decode(20655)) })
        assertTrue(sent.all { it.`package` == app.packageName })
    }

    @Test
    fun withoutTheSystemFeatureEnablingLeavesPipOff() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertTrue(FlutterHost(activity.flutterEngine).invoke(channel, decode(20648), null).isSuccess)
        assertFalse(activity.onPictureInPictureRequested())
        // Without the feature, no broadcast with the enter action is recorded at all.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.none { it.action == cl.i_2.a(20651) })
    }

    /**
     * The downloads bridge MainActivity sets up answers Dart's loadPlayer: it initialises CoreSDK
     * through PlayerInitializer and takes the SDK's download manager, with the app's own bindings.
     */
    @Test
    fun theDownloadsBridgeLoadsThePlayerAndAnswersDart() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        try {
            // The Pigeon call sends a one-element list, and the reply decodes to a list holding
            // one empty OptionalDownloadId.
            val loaded = FlutterHost(activity.flutterEngine).send("dev.flutter.pigeon.downloads_api.DownloadsApi.loadPlayer", DownloadsApi.codec, listOf("store"))
            assertEquals(listOf(OptionalDownloadId()), loaded)
        } finally {
            CoreSDK.setInstance(null)
        }
    }
}
