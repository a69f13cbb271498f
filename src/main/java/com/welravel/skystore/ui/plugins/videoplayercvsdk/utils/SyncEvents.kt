/*
 * Connects a BufferingEventSink to a Flutter EventChannel and sends sync events and errors through
 * that sink. When the Dart side listens, the channel's EventSink becomes the sink's delegate; when
 * it cancels, the delegate is cleared.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk.utils

import com.welravel.skystore.ui.plugins.videoplayercvsdk.fluttersync.BufferingEventSink
import com.welravel.skystore.ui.plugins.videoplayercvsdk.fluttersync.FlutterSinkEvent
import com.welravel.skystore.ui.plugins.videoplayercvsdk.fluttersync.FlutterSyncError
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink

internal fun setUpEventChannel(sink: BufferingEventSink, eventChannel: EventChannel) {
    eventChannel.setStreamHandler(object : EventChannel.StreamHandler {
        override fun onListen(arguments: Any?, events: EventSink?) {
            sink.setDelegate(events)
        }

        override fun onCancel(arguments: Any?) {
            sink.setDelegate(null)
        }

    })
}

internal fun BufferingEventSink.sendError(syncError: FlutterSyncError) {
    // The error details argument is always null; only code and message are sent.
    error(syncError.code, syncError.message, null)
}

internal fun BufferingEventSink.sendEvent(event: FlutterSinkEvent) {
    // The event goes out as the map built by toMap().
    success(event.toMap())
}
