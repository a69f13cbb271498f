/*
 * Two-way message channel with the Cast receiver app over one custom namespace. A subclass
 * registers itself on a CastSession with addMessageReceiveCallback. Each incoming message is
 * parsed as JSON, its "type" field is matched against the enum names, and it is dispatched to one
 * of three abstract hooks. Outgoing INDIVIDUALIZE and DISMISS_ERROR requests are built as
 * single-field JSON objects and sent through sendMessage on the same namespace. Malformed input
 * and channel errors are logged rather than thrown.
 */
package com.welravel.skystore.core.controller.ChromeCast;

import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.util.Log;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastSession;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChromeCastMessageReceiverCallback implements Cast.MessageReceivedCallback {

    private static final String TAG = ChromeCastMessageReceiverCallback.class.getSimpleName();
    /**
     * Both directions use this one namespace, so the receiver app must use the same string.
     */
    private static final String NAMESPACE = "urn:x-cast:com.sky.store.chromecast";
    private static final String PARAM_DEVICE_ID = "deviceId";
    private static final String PARAM_IS_FATAL = "isFatal";

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        Log.d(TAG, String.format("CastingMessageReceivedCallback.onMessageReceived(namespace:%s)(message:%s) ", namespace, message));
        // Null or empty messages are dropped without an error log.
        if (!Strings.isNullOrEmpty(message)) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                // Messages without a type field are ignored silently. The type is compared with
                // enum names regardless of case, so "individualize" and "INDIVIDUALIZE" both reach
                // the first branch.
                if (jsonObject.has(ChromecastMessageType.getKey())) {
                    String receivedMessage = jsonObject.getString(ChromecastMessageType.getKey());
                    if (ChromecastMessageType.INDIVIDUALIZE.name().equalsIgnoreCase(receivedMessage)) {
                        // deviceId is required; if it is missing, getString throws JSONException,
                        // the catch below logs it and no callback runs.
                        onMessageIndividualizationResult(jsonObject.getString(PARAM_DEVICE_ID));
                    } else if (ChromecastMessageType.PLAYBACK_CC_DENIED.name().equalsIgnoreCase(receivedMessage)) {
                        onConcurrencyFail();
                    } else if (ChromecastMessageType.PLAYBACK_ERROR.name().equalsIgnoreCase(receivedMessage)) {
                        // Non-fatal errors are dropped, so
                        // {"type":"PLAYBACK_ERROR","isFatal":false} calls nothing; a missing
                        // isFatal throws JSONException and is logged like a parse failure.
                        if (jsonObject.getBoolean(PARAM_IS_FATAL)) {
                            onPlaybackError();
                        }
                    }
                }
            } catch (JSONException jsonExp) {
                Log.e(TAG, "MessageReceived - Fail to create JSONObject", jsonExp);
            }
        }
    }

    public void addMessageReceiveCallback(CastSession castSession) {
        if (castSession != null) {
            try {
                // A null session is a no-op; an IOException from the session is logged, not
                // rethrown.
                castSession.setMessageReceivedCallbacks(NAMESPACE, this);
            } catch (IOException exp) {
                Log.e(TAG, "Exception while creating channel", exp);
            }
        }
    }

    public void removeMessageReceiveCallback(CastSession castSession) {
        if (castSession != null) {
            try {
                castSession.removeMessageReceivedCallbacks(NAMESPACE);
            } catch (IOException exp) {
                Log.e(TAG, "Exception while creating channel", exp);
            }
        }
    }

    /**
     * The send result arrives asynchronously and is only logged, so callers get no success or
     * failure signal. A null object or null session logs an error and sends nothing.
     */
    private void sendMessage(CastSession mCastSession, JSONObject jsonObject) {
        if (jsonObject != null && mCastSession != null) {
            mCastSession.sendMessage(NAMESPACE, jsonObject.toString()).setResultCallback(
                    status -> Log.d(TAG, String.format("sendMessage result: %s", status)));
        } else {
            Log.e(TAG, String.format("Error on sendMessage: jsonObject or mCastSession are null"));
        }
    }

    public void sendMessageIndividualization(CastSession mCastSession) {
        Log.i(TAG, String.format("CastingMessageReceivedCallback.sendMessageIndividualization"));
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // Produces {"type":"INDIVIDUALIZE"}; the incoming INDIVIDUALIZE branch reads deviceId
            // from a message of the same type.
            jsonObject.put(ChromecastMessageType.getKey(), ChromecastMessageType.INDIVIDUALIZE.name());
        } catch (JSONException jsonExp) {
            FirebaseEventLogger.logNonFatal(jsonExp);
        }
        sendMessage(mCastSession, jsonObject);
    }

    public void sendDismissReceiverError(CastSession mCastSession) {
        Log.i(TAG, String.format("CastingMessageReceivedCallback.sendDismissReceiverError"));
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // Produces {"type":"DISMISS_ERROR"}; this type is only sent, never handled on receipt.
            jsonObject.put(ChromecastMessageType.getKey(), ChromecastMessageType.DISMISS_ERROR.name());
        } catch (JSONException jsonExp) {
            FirebaseEventLogger.logNonFatal(jsonExp);
        }
        sendMessage(mCastSession, jsonObject);
    }

    /**
     * Receives the deviceId field of an incoming INDIVIDUALIZE message.
     */
    public abstract void onMessageIndividualizationResult(String receivedDeviceId);

    /**
     * Called for a PLAYBACK_CC_DENIED message; no other fields are read.
     */
    public abstract void onConcurrencyFail();

    /**
     * Called only for PLAYBACK_ERROR messages whose isFatal is true.
     */
    public abstract void onPlaybackError();

    /**
     * Constant names double as the wire values of the "type" field, so renaming a constant changes
     * the messages exchanged.
     */
    private enum ChromecastMessageType {
        INDIVIDUALIZE,
        PLAYBACK_CC_DENIED,
        PLAYBACK_ERROR,
        DISMISS_ERROR;

        /**
         * JSON field name holding the message type, shared by incoming and outgoing messages.
         */
        private static String KEY = "type";

        public static String getKey() {
            return KEY;
        }
    }
}
