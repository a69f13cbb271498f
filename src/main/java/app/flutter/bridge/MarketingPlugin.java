/*
 * Bridges a Flutter method channel to the Adobe mobile SDK. Attaching to the engine opens a
 * channel and installs a handler, which answers one method with a fixed string, passes a non-empty
 * token from another method to MobileCore.setPushIdentifier, and reports any other method as not
 * implemented. Detaching clears the channel's handler so no further calls are delivered to it.
 */
package app.flutter.bridge;

import android.util.Log;

import androidx.annotation.NonNull;

import com.adobe.marketing.mobile.AdobeError;
import com.adobe.marketing.mobile.MobileCore;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import plugins.FlutterPlugin;

/**
 * Flutter plugin that forwards method channel calls to the Adobe mobile SDK.
 */
public class MarketingPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private static final String NAME = null;

    /**
     * Set when the plugin is attached to the engine and null until then, which is why detaching
     * checks it before use.
     */
    private MethodChannel channel;

    static {
        // Registers this class with the string decoder
        strings.StringDecoder.loadStrings(MarketingPlugin.class, 798);
    }

    @Override
    public final void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), strings.StringDecoder.decode(20969));
        final MarketingPlugin self = new MarketingPlugin();
        channel.setMethodCallHandler(self);
    }

    @Override
    public final void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        if (null != channel) {
            channel.setMethodCallHandler(null);
        }
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (strings.StringDecoder.decode(20970).equals(call.method)) {
            result.success(strings.StringDecoder.decode(20971));
        } else if (strings.StringDecoder.decode(20972).equals(call.method)) {
            // The call's arguments are read as the raw token string itself, not as a map of named
            // arguments.
            final String token = (String) call.arguments;
            // An empty token is rejected with the error code and message from
            // AdobeError.UNEXPECTED_ERROR and is not passed to MobileCore.
            if (token.isEmpty()) {
                Log.e(strings.StringDecoder.decode(20973), strings.StringDecoder.decode(20974));
                final AdobeError error = AdobeError.UNEXPECTED_ERROR;
                // The numeric error code is sent as text because Flutter error codes are strings.
                result.error(String.valueOf(error.getErrorCode()), error.getErrorName(), null);
            } else {
                MobileCore.setPushIdentifier(token);
                result.success(null);
            }
        } else {
            result.notImplemented();
        }
    }
}
