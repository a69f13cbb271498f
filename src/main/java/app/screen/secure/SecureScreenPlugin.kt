/*
 * Flutter plugin that answers MessageApi calls by delegating to a SecureFlagController. Attaching
 * to the engine registers this object as the handler and creates the controller. Detaching
 * unregisters it and drops the controller. Activity callbacks keep the controller's activity in
 * step with the current Activity. Calls arriving without a controller throw NullPointerException;
 * calls arriving without an Activity throw NoActivityException.
 */
package app.screen.secure

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import unnamed.BooleanMessage
import unnamed.BooleanSetting
import unnamed.MessageApi

class SecureScreenPlugin : FlutterPlugin,
    MessageApi,
    ActivityAware {
    private var controller: SecureFlagController? = null

    override fun isEnabled(): BooleanSetting {
        return controller!!.isEnabled()
    }

    override fun handle(msg: BooleanMessage) {
        controller!!.applySecureFlag(msg)
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        // Registers this object as the handler for MessageApi calls on the engine's messenger.
        MessageApi.setUp(flutterPluginBinding.binaryMessenger, this)
        controller = SecureFlagController()
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        // Passing null unregisters the handler, so no call reaches a null controller.
        MessageApi.setUp(binding.binaryMessenger, null)
        controller = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Safe call: with no controller, the activity is simply not stored.
        controller?.activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // A configuration change clears the old Activity until reattachment supplies the new one.
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        controller?.activity = null
    }
}
