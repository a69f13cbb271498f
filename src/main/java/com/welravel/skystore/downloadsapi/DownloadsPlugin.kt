package com.welravel.skystore.downloadsapi

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import strings.StringDecoder

/** DownloadsPlugin */
class DownloadsPlugin: FlutterPlugin, MethodChannel.MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // The channel name is fixed, so Dart must use the same name for calls to reach this plugin.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, StringDecoder.decode(31362))
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    // No method calls are handled on this channel.
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Clearing the handler stops the detached engine from calling back into this plugin.
    channel.setMethodCallHandler(null)
  }
}
