// Stand-in for Flutter's io.flutter.plugin.common.MethodChannel (io.flutter is served by no registry).
package io.flutter.plugin.common;

import android.util.Log;

import java.nio.ByteBuffer;

/** Method calls on a named channel: the handler answers calls that arrive, invokeMethod sends them. */
public class MethodChannel {
    private static final String TAG = "MethodChannel#";

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;
    private final MethodCodec codec;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this(messenger, name, StandardMethodCodec.INSTANCE);
    }

    public MethodChannel(BinaryMessenger messenger, String name, MethodCodec codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** A missing handler on the other side answers notImplemented. */
    public void invokeMethod(String method, Object arguments, final Result callback) {
        messenger.send(name, codec.encodeMethodCall(new MethodCall(method, arguments)),
                callback == null ? null : reply -> {
                    // Flutter's MethodChannel logs and drops a RuntimeException thrown by the
                    // callback itself; in this stub one thrown by notImplemented, error or success
                    // propagates to the messenger.
                    if (reply == null) {
                        callback.notImplemented();
                        return;
                    }
                    Object result;
                    try {
                        result = codec.decodeEnvelope(reply);
                    } catch (FlutterException e) {
                        callback.error(e.code, e.getMessage(), e.details);
                        return;
                    } catch (RuntimeException e) {
                        Log.e(TAG + name, "Failed to handle method call result", e);
                        return;
                    }
                    callback.success(result);
                });
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new IncomingMethodCallHandler(handler));
    }

    private final class IncomingMethodCallHandler implements BinaryMessenger.BinaryMessageHandler {
        private final MethodCallHandler handler;

        IncomingMethodCallHandler(MethodCallHandler handler) {
            this.handler = handler;
        }

        /** A call that fails to decode or throws in the handler is answered with an "error" envelope. */
        @Override
        public void onMessage(ByteBuffer message, final BinaryMessenger.BinaryReply reply) {
            try {
                // Decoding inside the try answers a corrupt call with an "error" envelope;
                // Flutter's handler decodes before its try, so there the exception propagates.
                MethodCall call = codec.decodeMethodCall(message);
                handler.onMethodCall(call, new Result() {
                    @Override
                    public void success(Object result) {
                        reply.reply(codec.encodeSuccessEnvelope(result));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (RuntimeException e) {
                Log.e(TAG + name, "Failed to handle method call", e);
                reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), e));
            }
        }
    }
}
