// Stand-in for Flutter's io.flutter.embedding.engine.dart.DartExecutor (io.flutter is served by no registry).
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The engine's messenger. It has two ends: this one, for the plugins, and getDartSide(), which
 * stands where the Dart code would. A message sent on one end goes to the handler set for its
 * channel on the other end, on the sending thread; with no handler there, the reply is null.
 */
public class DartExecutor implements BinaryMessenger {
    private static final String TAG = "DartExecutor";

    private final End platform = new End("platform");
    private final End dart = new End("dart");

    public DartExecutor() {
        platform.peer = dart;
        dart.peer = platform;
    }

    /** The plugins' end. */
    public BinaryMessenger getBinaryMessenger() {
        return platform;
    }

    /** The end where the Dart side sends and listens. */
    public BinaryMessenger getDartSide() {
        return dart;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        platform.send(channel, message);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        platform.send(channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        platform.setMessageHandler(channel, handler);
    }

    private static final class End implements BinaryMessenger {
        private final String side;
        private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
        private End peer;

        End(String side) {
            this.side = side;
        }

        @Override
        public void send(String channel, ByteBuffer message) {
            send(channel, message, null);
        }

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            BinaryMessageHandler handler = peer.handlers.get(channel);
            BinaryReply reply = new OnceReply(channel, callback);
            if (handler == null) {
                reply.reply(null);
                return;
            }
            try {
                handler.onMessage(message, reply);
            } catch (RuntimeException e) {
                Log.e(TAG, "Uncaught exception in binary message listener on " + side + " channel " + channel, e);
                throw e;
            }
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }

    /** Each message is answered once; a second answer throws. */
    private static final class OnceReply implements BinaryReply {
        private final String channel;
        private final BinaryReply callback;
        private final AtomicBoolean done = new AtomicBoolean(false);

        OnceReply(String channel, BinaryReply callback) {
            this.channel = channel;
            this.callback = callback;
        }

        @Override
        public void reply(ByteBuffer reply) {
            if (done.getAndSet(true)) {
                throw new IllegalStateException("Reply already submitted on channel " + channel);
            }
            if (callback != null) {
                if (reply != null) {
                    reply.rewind();
                }
                callback.reply(reply);
            }
        }
    }
}
