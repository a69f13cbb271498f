/*
 * Hosts the Flutter UI and, when the engine is configured, wires two native bridges onto the
 * engine's binary messenger: a method channel that arms or disarms picture-in-picture, and a
 * CvsdkDownloadManager. Picture-in-picture works as a one-shot flag. A Dart call sets
 * pictureInPictureEnabled, and the next system PiP request (API 31+) or user leave hint (older
 * versions) clears it and sends a broadcast limited to this package, instead of entering PiP here.
 * Mode changes reported by the system go out as a second broadcast carrying the new state.
 */
package com.welravel.skystore

import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.welravel.skystore.downloadsapi.CvsdkDownloadManager
import com.google.android.gms.cast.framework.CastContext
import app.compat.view.ApiHelper
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 主入口：
 * 1) PiP 方法通道；
 * 2) 下载桥。
 */
class MainActivity : FlutterFragmentActivity() {

    // —— PiP 开关状态 —— //
    private var pictureInPictureEnabled = false

    // 下载桥
    private var downloadsApi: CvsdkDownloadManager? = null

    /**
     * Both bridges register on the same Dart executor messenger. Running this again builds a new
     * download manager and replaces the one held in downloadsApi.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        // 1) PiP 方法通道
        setUpPipChannel(flutterEngine.getDartExecutor().getBinaryMessenger())

        // 2) 下载桥
        setUpDownloadsApi(flutterEngine.getDartExecutor().getBinaryMessenger())
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets up the shared Cast context at startup. The returned instance is not kept.
        CastContext.getSharedInstance(this)
    }

    // —— 下载桥初始化 —— //
    private fun setUpDownloadsApi(messenger: BinaryMessenger) {
        // The permission lambda captures this activity, so permission prompts are raised from it
        // even though the manager gets the application context.
        val appContext: Context = applicationContext
        // 其余构造参数取默认值；回调用于请求运行时权限
        downloadsApi = CvsdkDownloadManager(
            binaryMessenger = messenger,
            context = appContext,
            notificationPermissionCallback = { requestPermissionIfNeeded(this) }
        )
    }

    // —— PiP 逻辑 —— //
    private fun setUpPipChannel(messenger: BinaryMessenger) {
        Log.d(cl.i_2.a(20643), cl.i_2.a(20644))
        // Each incoming call is passed to the companion handler together with this activity, which
        // lets the handler change the flag.
        MethodChannel(messenger, cl.i_2.a(20645))
            .setMethodCallHandler { call, result -> handlePipMethodCall(this, call, result) }
    }

    /**
     * setPackage makes the broadcast explicit to this app's own receivers. The extra is always the
     * fixed int 1.
     */
    private fun sendPipRequestedBroadcast() {
        val intent = Intent(cl.i_2.a(20651))
            .setPackage(packageName)
            .putExtra(cl.i_2.a(20652), 1)
        sendBroadcast(intent)
    }

    /**
     * Carries the current PiP state as a boolean extra, sent once for each system mode change.
     */
    private fun sendPipModeChangedBroadcast(inPipMode: Boolean) {
        val intent = Intent(cl.i_2.a(20654))
            .setPackage(packageName)
            .putExtra(cl.i_2.a(20655), inPipMode)
        sendBroadcast(intent)
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        sendPipModeChangedBroadcast(isInPictureInPictureMode)
    }

    /**
     * On API 31+ the system asks before entering PiP. When armed, this broadcasts, disarms and
     * returns true, so the request counts as handled. Otherwise the default behaviour applies.
     * Example: Dart arms the flag and the user leaves the app, so one broadcast is sent and the
     * flag becomes false. A second leave sends nothing until Dart arms it again.
     */
    @RequiresApi(Build.VERSION_CODES.S)
    override fun onPictureInPictureRequested(): Boolean {
        if (pictureInPictureEnabled) {
            sendPipRequestedBroadcast()
            pictureInPictureEnabled = false
            return true
        }
        return super.onPictureInPictureRequested()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // The SDK check keeps this path to versions below 31, so on newer devices only
        // onPictureInPictureRequested broadcasts and one leave never produces two broadcasts.
        if (pictureInPictureEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            sendPipRequestedBroadcast()
            pictureInPictureEnabled = false
        }
    }

    // PiP 方法通道回调与权限请求
    private companion object {

        private fun requestPermissionIfNeeded(activity: MainActivity) {
            // Below API 33 nothing is checked or requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val perm = cl.i_2.a(20642)
                val granted = ContextCompat.checkSelfPermission(activity.applicationContext, perm)
                if (granted != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 is what a permission result callback would see.
                    ActivityCompat.requestPermissions(activity, arrayOf(perm), 1)
                }
            }
        }

        private fun handlePipMethodCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
            when (call.method) {
                cl.i_2.a(20648) -> {
                    // Arming only succeeds when the device reports the queried system feature.
                    // Without it the flag stays false and later leaves send no broadcast.
                    activity.pictureInPictureEnabled =
                        activity.packageManager.hasSystemFeature(
                            cl.i_2.a(20649)
                        )
                    result.success(null)
                }
                cl.i_2.a(20650) -> {
                    activity.pictureInPictureEnabled = false
                    // Besides clearing the flag, on API 31+ the activity's PiP params are reset
                    // with auto-enter disabled via ApiHelper. Both methods reply success(null).
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        activity.setPictureInPictureParams(
                            ApiHelper.disableAutoEnter(PictureInPictureParams.Builder()).build()
                        )
                    }
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        }
    }
}
