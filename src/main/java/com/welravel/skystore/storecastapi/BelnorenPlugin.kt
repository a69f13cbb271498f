/*
 * Connects a Flutter app to Google Cast. A plain method channel answers one platform query, and
 * the BelnoRenManagerApi methods on the same binary messenger handle device discovery, connection,
 * media loading and ending sessions. initialise must run first: it stores the config, starts route
 * discovery and builds the route and session listeners, which share the castRoutes set and the
 * eventSender/analyticsSender observers. loadMedia sends a load request to the current Cast
 * session, opens the controller activity and starts a heartbeat that pushes the playback position
 * to Flutter. The heartbeat runs until the controller closes, dispose is called or the engine
 * detaches.
 */
package com.welravel.skystore.storecastapi

import strings.StringDecoder

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter

import com.welravel.skystore.storecastapi.castchannel.BelnoRenChannel
import com.welravel.skystore.storecastapi.listeners.BelnorenMediaRouterListener
import com.welravel.skystore.storecastapi.listeners.BelnorenSessionManagerListener
import com.welravel.skystore.storecastapi.mappers.toCastDeviceItemList
import com.welravel.skystore.storecastapi.ui.BelnorenControllerActivity
import com.welravel.skystore.storecastapi.utils.AnalyticsMetadataProvider
import com.welravel.skystore.storecastapi.utils.Logger
import com.welravel.skystore.storecastapi.utils.MessageBus
import com.welravel.skystore.storecastapi.utils.containsRoute
import com.welravel.skystore.storecastapi.utils.isSupportedCastDevice
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.common.images.WebImage

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler

import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

/**
 * Acts as Flutter plugin, handler for the BelnoRenManagerApi calls and the source of analytics
 * metadata for its own listeners, which receive it as `this`.
 */
class BelnorenPlugin : FlutterPlugin, MethodCallHandler, BelnoRenManagerApi, AnalyticsMetadataProvider {

    /**
     * Carries only the single query handled in onMethodCall; every other feature goes through
     * BelnoRenManagerApi.
     */
    private lateinit var channel: MethodChannel
    private lateinit var applicationContext: Context
    /**
     * Created on attach and handed to both listeners, so route, session and playback events all
     * reach Flutter through this one observer.
     */
    private lateinit var eventSender: BelnoRenManagerObserver
    private lateinit var analyticsSender: BelnoRenAnalyticsObserver

    /**
     * Assigned only in initialise, so code that reads these fields needs initialise to have run
     * first.
     */
    private lateinit var belnoRenChannel: BelnoRenChannel
    private lateinit var sessionManagerListener: BelnorenSessionManagerListener
    private lateinit var mediaRouteListener: BelnorenMediaRouterListener
    /**
     * Shared by reference with the route listener, which keeps it current after initialise.
     * Duplicates are checked with containsRoute instead of relying on set equality.
     */
    private val castRoutes: MutableSet<MediaRouter.RouteInfo> = mutableSetOf()

    /**
     * Null until initialise runs; createCustomData accepts it as nullable for that reason.
     */
    private var config: SSMConfig? = null
    /**
     * Holds the most recently loaded asset, which title() and isRented() read for analytics.
     */
    private var asset: SSMAsset? = null

    /**
     * Non-null only while a heartbeat is scheduled.
     */
    private var heartbeatTimer: Timer? = null

    /**
     * eventSender and analyticsSender are created before setUp registers this object, so API calls
     * that arrive afterwards find them ready.
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        applicationContext = flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, StringDecoder.decode(28270))
        channel.setMethodCallHandler(this)

        eventSender = BelnoRenManagerObserver(flutterPluginBinding.binaryMessenger)
        analyticsSender = BelnoRenAnalyticsObserver(flutterPluginBinding.binaryMessenger)
        val androidApi = flutterPluginBinding.binaryMessenger
        BelnoRenManagerApi.setUp(androidApi, this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        // The engine is gone: the heartbeat, discovery and session reports stop with it.
        stopHeartbeatTimer()
        // mediaRouteListener is assigned in initialise before sessionManagerListener, so when this
        // check passes both listeners exist and can be removed.
        if (::sessionManagerListener.isInitialized) {
            CastContext.getSharedInstance(applicationContext).sessionManager
                .removeSessionManagerListener(sessionManagerListener, CastSession::class.java)
            MediaRouter.getInstance(applicationContext).removeCallback(mediaRouteListener)
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Matches one method name and returns a prefix joined with the Android release string; any
        // other name gets notImplemented.
        if (call.method == StringDecoder.decode(28276)) {
            result.success(StringDecoder.decode(28277) + Build.VERSION.RELEASE)
        } else {
            result.notImplemented()
        }
    }

    // -------------------------------------------------
    // BelnoRenManagerApi Interface Methods
    // -------------------------------------------------
    override fun initialise(
        config: SSMConfig,
        callback: (Result<List<BelnoRenDeviceItemDto>>) -> Unit,
    ) {
        // Stored before the listeners are built, because BelnoRenChannel gets it now and
        // createCustomData reads it later in loadMedia.
        this.config = config

        val sessionManager = CastContext.getSharedInstance(applicationContext).sessionManager
        val mediaRouter = MediaRouter.getInstance(applicationContext)
        // Restricts discovery to receivers that can run the app id in config.chromecastAppId.
        val mediaRouteSelector = MediaRouteSelector.Builder()
            .addControlCategory(CastMediaControlIntent.categoryForCast(config.chromecastAppId))
            .build()

        mediaRouteListener = BelnorenMediaRouterListener(eventSender, analyticsSender, this, castRoutes)
        belnoRenChannel = BelnoRenChannel(eventSender, config)

        // REQUEST_DISCOVERY makes the router scan actively for as long as this callback stays
        // registered, until dispose or detach removes it.
        mediaRouter.addCallback(
            mediaRouteSelector,
            mediaRouteListener,
            MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY,
        )

        val routeCount = mediaRouter.routes.size
        Logger.d(StringDecoder.decode(28248), StringDecoder.decode(28247) + routeCount)

        // The router callback reports only later changes, so routes it already knows are copied in
        // here, keeping supported devices that are not yet in the set.
        mediaRouter.routes.forEach { route ->
            if (isSupportedCastDevice(route) && !containsRoute(castRoutes, route)) {
                Logger.d(
                    StringDecoder.decode(28248),
                    StringDecoder.decode(28249) + route.name + StringDecoder.decode(28250) + route.id,
                )
                castRoutes.add(route)
            }
        }

        sessionManagerListener = BelnorenSessionManagerListener(
            eventSender,
            analyticsSender,
            belnoRenChannel,
            this,
        )

        sessionManager.addSessionManagerListener(sessionManagerListener, CastSession::class.java)

        Logger.d(
            StringDecoder.decode(28248),
            StringDecoder.decode(28252) + castRoutes.size + StringDecoder.decode(28253),
        )
        // Both the reply and the pushed event carry the same snapshot. Unlike getDeviceList, this
        // succeeds even when the list is empty.
        callback(Result.success(castRoutes.toCastDeviceItemList()))
        eventSender.deviceListDidChange(castRoutes.toCastDeviceItemList()) {}
    }

    /**
     * Reads sessionManagerListener, so initialise must have run before this. castRoutes and config
     * are left as they are.
     */
    override fun dispose(callback: (Result<Unit>) -> Unit) {
        Logger.d(StringDecoder.decode(28227), StringDecoder.decode(28228))
        stopHeartbeatTimer()

        // Passing true also stops the receiver app, not only the local session.
        CastContext.getSharedInstance(applicationContext).sessionManager.endCurrentSession(true)
        CastContext.getSharedInstance(applicationContext).sessionManager
            .removeSessionManagerListener(sessionManagerListener, CastSession::class.java)

        val mediaRouter = MediaRouter.getInstance(applicationContext)
        mediaRouter.removeCallback(mediaRouteListener)

        callback(Result.success(Unit))
    }

    override fun connectToDevice(
        device: BelnoRenDeviceItemDto,
        callback: (Result<Unit>) -> Unit,
    ) {
        val castRoute = applicationContext.let { context ->
            val mediaRouter = MediaRouter.getInstance(context)
            // Searches all of the router's current routes by id, not just the filtered castRoutes.
            mediaRouter.routes.find { it.id == device.deviceId }
        }

        if (castRoute != null) {
            // select() only asks the router to switch, and the Cast session starts asynchronously.
            // The check below therefore logs the state at this moment, and success is returned
            // whether or not the session is connected yet.
            castRoute.select()
            Logger.d(StringDecoder.decode(28218), StringDecoder.decode(28217) + castRoute.name)

            val sessionManager = CastContext.getSharedInstance(applicationContext).sessionManager
            val session = sessionManager.currentCastSession
            if (session != null && session.isConnected) {
                Logger.d(StringDecoder.decode(28218), StringDecoder.decode(28220) + castRoute.name)
            } else {
                Logger.d(StringDecoder.decode(28218), StringDecoder.decode(28221) + castRoute.name)
            }
            callback(Result.success(Unit))
        } else {
            Logger.e(StringDecoder.decode(28223), StringDecoder.decode(28222) + device.friendlyName)
            // Failure happens only when no route has the given id.
            callback(Result.failure(Exception(StringDecoder.decode(28222) + device.friendlyName)))
        }
    }

    override fun getDeviceList(callback: (Result<List<BelnoRenDeviceItemDto>>) -> Unit) {
        val totalDevices = castRoutes.size
        Logger.d(
            StringDecoder.decode(28235),
            StringDecoder.decode(28233) + totalDevices + StringDecoder.decode(28234),
        )

        // An empty set is reported as an error. For example, 0 routes gives a failure, while 2
        // routes gives a list of 2 items.
        if (castRoutes.isEmpty()) {
            callback(Result.failure(Exception(StringDecoder.decode(28236))))
        } else {
            callback(Result.success(castRoutes.toCastDeviceItemList()))
        }
    }

    override fun disconnectFromDevice(callback: (Result<Unit>) -> Unit) {
        // Stops the receiver app as well; this succeeds even when no session is active.
        CastContext.getSharedInstance(applicationContext).sessionManager.endCurrentSession(true)
        callback(Result.success(Unit))
    }

    /**
     * No result is returned. If there is no current Cast session, loadRemoteMedia skips the load
     * silently, yet the controller activity and heartbeat still start.
     */
    override fun loadMedia(asset: SSMAsset, video: SSMVideo) {
        Logger.d(StringDecoder.decode(28257), StringDecoder.decode(28256) + asset.title)

        // Assigned before the analytics map is built below, so title() and isRented() describe
        // this asset.
        this.asset = asset

        val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        movieMetadata.putString(StringDecoder.decode(28258), asset.title)

        asset.shortSynopsis?.let { shortSynopsis ->
            movieMetadata.putString(StringDecoder.decode(28259), shortSynopsis)
        }

        asset.packShotImage?.let { metadataModel ->
            movieMetadata.addImage(WebImage(Uri.parse(metadataModel.imageUrl), metadataModel.width.toInt(), metadataModel.height.toInt()))
        }

        // For trailers this is an empty object.
        val customJson = createCustomData(video, asset, config)
        val mediaInfo = MediaInfo.Builder(video.deliveryFilePath)
            .setMetadata(movieMetadata)
            .setContentType(StringDecoder.decode(28260))
            .setStreamDuration(video.runtimeInSeconds * 1000L)
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .build()

        val requestData = MediaLoadRequestData.Builder()
            .setMediaInfo(mediaInfo)
            .setCustomData(customJson)
            .setAutoplay(true)
            .setCurrentTime(video.playbackPositionSeconds * 1000)
            .build()

        loadRemoteMedia(requestData)
        launchRemoteControllerActivity()
        // The first tick has no delay, so Flutter receives a position right after the load
        // request.
        startHeartbeatTimer()

        val metadata = hashMapOf<String, String>().apply {
            // modelName() reads the current session's device at this moment.
            put(StringDecoder.decode(28262), modelName())
            put(
                StringDecoder.decode(28265),
                if (isRented()) StringDecoder.decode(28263) else StringDecoder.decode(28264),
            )
            put(StringDecoder.decode(28266), title())
        }

        analyticsSender.sendCastPlayEvent(metadata) {}
    }

    /**
     * Returns "true" or "false" as text.
     */
    override fun hasDiscoveredDevices(): String = castRoutes.isNotEmpty().toString()

    //---------------------------------------
    // AnalyticsMetadataProvider Interface
    //---------------------------------------
    override fun title(): String {
        return asset?.title ?: StringDecoder.decode(28278)
    }

    override fun modelName(): String {
        // Calling toString on a null model gives the text "null" when there is no session or
        // device.
        return CastContext.getSharedInstance(applicationContext)
            .sessionManager.currentCastSession?.castDevice?.modelName.toString()
    }

    override fun isRented(): Boolean {
        return asset?.isRented ?: false
    }

    //---------------------------------------
    // Helpers
    //---------------------------------------
    // Reports the playback position to Flutter every 15 seconds.
    private fun startHeartbeatTimer() {
        // Cancelling any running timer first ensures only one heartbeat exists, even when
        // loadMedia is called repeatedly.
        if (heartbeatTimer != null) {
            stopHeartbeatTimer()
        }

        heartbeatTimer = Timer()
        // TimerTask runs on a background thread, and each tick is posted to the main looper
        // because CastContext calls belong on the main thread. The first tick runs at once, then
        // one runs every 15,000 ms.
        heartbeatTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                Handler(Looper.getMainLooper()).post {
                    updatePlayPosition()
                }
            }
        }, 0L, 15000L)
    }

    private fun stopHeartbeatTimer() {
        // This is safe to call when no timer exists. A tick already posted to the main looper may
        // still run once after cancel.
        heartbeatTimer?.cancel()
        heartbeatTimer = null
    }

    private fun updatePlayPosition() {
        // Nothing is sent when no position is available.
        getPlaybackTimeInSeconds()?.let { playPosition ->
            eventSender.updatePlaybackTime(playPosition) {}
        }
    }

    private fun getPlaybackTimeInSeconds(): Long? {
        return try {
            val castContext = CastContext.getSharedInstance(applicationContext)
            val castSession = castContext.sessionManager.currentCastSession
            val remoteMediaClient = castSession?.remoteMediaClient
            // Integer division truncates milliseconds to whole seconds; for example, 95,800 ms
            // becomes 95. The result is null when there is no session or media client.
            remoteMediaClient?.approximateStreamPosition?.div(1000)
        } catch (e: Exception) {
            // Any exception is logged and reported as a missing position rather than thrown to the
            // timer.
            val message = e.message
            Logger.d(StringDecoder.decode(28202), StringDecoder.decode(28201) + message)
            null
        }
    }


    private fun launchRemoteControllerActivity() {
        applicationContext.let {
            val intent = Intent(it, BelnorenControllerActivity::class.java)
            // NEW_TASK is required because the activity is started from the application context,
            // not from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            it.startActivity(intent)
        }
        // The close subscription is renewed on every launch, so closing the controller ends the
        // heartbeat.
        subscribeForRemoteControllerCloseEvent()
    }

    private fun loadRemoteMedia(requestData: MediaLoadRequestData) {
        val remoteMediaClient = CastContext.getSharedInstance(applicationContext)
            .sessionManager.currentCastSession?.remoteMediaClient

        remoteMediaClient?.load(requestData)
    }

    private fun createCustomData(video: SSMVideo, asset: SSMAsset, config: SSMConfig?): JSONObject {
        // Trailers get no DRM or analytics fields.
        if (video.isTrailer) return JSONObject()
        val customData = JSONObject()
        customData.put(StringDecoder.decode(28192), video.licenseURLString)
        customData.put(StringDecoder.decode(28193), video.videoCodingDrm)

        val analyticsMetadata = JSONObject().apply {
            // Copies two entries from asset.analyticsMetadata. With org.json, a null value passed
            // to put removes the key, so a missing entry is left out.
            StringDecoder.decode(28194).let { key -> put(key, asset.analyticsMetadata[key]) }
            StringDecoder.decode(28195).let { key -> put(key, asset.analyticsMetadata[key]) }
        }

        customData.put(StringDecoder.decode(28196), analyticsMetadata)
        Logger.d(StringDecoder.decode(28198), StringDecoder.decode(28197) + customData)
        return customData
    }

    private fun subscribeForRemoteControllerCloseEvent() {
        val eventName = StringDecoder.decode(28206)
        MessageBus.run {
            // Unsubscribing first stops repeated loadMedia calls from stacking several close
            // handlers.
            unsubscribe(eventName) {}
            subscribe(eventName) {
                handleRemoteControllerClose()
            }
        }
    }

    private fun handleRemoteControllerClose() {
        MessageBus.unsubscribe(StringDecoder.decode(28207)) {}
        Logger.d(StringDecoder.decode(28208), StringDecoder.decode(28209))
        // The final position is sent before the heartbeat stops, so Flutter gets the last position
        // ahead of didEndPlayback.
        updatePlayPosition()
        stopHeartbeatTimer()
        eventSender.didEndPlayback {}
    }
}
