// Stand-in for Flutter's io.flutter.plugin.common.EventChannel (io.flutter is served by no registry).
package io.flutter.plugin.common;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A stream of events to the Dart side. The Dart side sends the method calls "listen" and "cancel";
 * events go back on the same channel as success or error envelopes, the end of the stream as a
 * null message.
 */
public class EventChannel {
    private static final String TAG = "EventChannel#";

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    private final BinaryMessenger messenger;
    private final String name;
    private final MethodCodec codec;

    public EventChannel(BinaryMessenger messenger, String name) {
        this(messenger, name, StandardMethodCodec.INSTANCE);
    }

    public EventChannel(BinaryMessenger messenger, String name, MethodCodec codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void setStreamHandler(final StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new IncomingStreamRequestHandler(handler));
    }

    private final class IncomingStreamRequestHandler implements BinaryMessenger.BinaryMessageHandler {
        private final StreamHandler handler;
        private final AtomicReference<EventSink> activeSink = new AtomicReference<>(null);

        IncomingStreamRequestHandler(StreamHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onMessage(ByteBuffer message, BinaryMessenger.BinaryReply reply) {
            MethodCall call;
            try {
                // This stub catches a decode failure and answers it with an "error" envelope;
                // Flutter's EventChannel decodes outside any try, so there the exception leaves
                // onMessage.
                call = codec.decodeMethodCall(message);
            } catch (RuntimeException e) {
                reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
                return;
            }
            if (call.method.equals("listen")) {
                onListen(call.arguments, reply);
            } else if (call.method.equals("cancel")) {
                onCancel(call.arguments, reply);
            } else {
                reply.reply(null);
            }
        }

        /** A second listen cancels the stream before it starts again. */
        private void onListen(Object arguments, BinaryMessenger.BinaryReply callback) {
            EventSink eventSink = new EventSinkImplementation();
            EventSink oldSink = activeSink.getAndSet(eventSink);
            if (oldSink != null) {
                try {
                    handler.onCancel(null);
                } catch (RuntimeException e) {
                    Log.e(TAG + name, "Failed to close existing event stream", e);
                }
            }
            try {
                handler.onListen(arguments, eventSink);
                callback.reply(codec.encodeSuccessEnvelope(null));
            } catch (RuntimeException e) {
                activeSink.set(null);
                Log.e(TAG + name, "Failed to open event stream", e);
                callback.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
            }
        }

        private void onCancel(Object arguments, BinaryMessenger.BinaryReply callback) {
            EventSink oldSink = activeSink.getAndSet(null);
            if (oldSink == null) {
                callback.reply(codec.encodeErrorEnvelope("error", "No active stream to cancel", null));
                return;
            }
            try {
                handler.onCancel(arguments);
                callback.reply(codec.encodeSuccessEnvelope(null));
            } catch (RuntimeException e) {
                Log.e(TAG + name, "Failed to close event stream", e);
                callback.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
            }
        }

        /** Events after the end of the stream or after a cancel are dropped. */
        private final class EventSinkImplementation implements EventSink {
            /**
             * A plain boolean, read and set without synchronization in this stub; Flutter's sink
             * keeps this flag in an AtomicBoolean.
             */
            private boolean hasEnded = false;

            private boolean active() {
                return !hasEnded && activeSink.get() == this;
            }

            @Override
            public void success(Object event) {
                if (active()) {
                    messenger.send(name, codec.encodeSuccessEnvelope(event));
                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                if (active()) {
                    messenger.send(name, codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                }
            }

            @Override
            public void endOfStream() {
                if (active()) {
                    hasEnded = true;
                    messenger.send(name, null);
                }
            }
        }
    }
}
