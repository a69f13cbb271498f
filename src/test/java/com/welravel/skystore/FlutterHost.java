package com.welravel.skystore;

import android.util.Log;

import app.flutter.bridge.MarketingPlugin;
import app.screen.secure.SecureScreenPlugin;

import com.welravel.skystore.downloadsapi.DownloadsPlugin;
import com.welravel.skystore.storecastapi.BelnorenPlugin;
import com.welravel.skystore.ui.plugins.videoplayercvsdk.VideoPlayerPlugin;
import de.elrario.sourcepoint.unified.cmp.CmpController;
import device.info.PackageInfoPlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodCodec;
import io.flutter.plugin.common.StandardMethodCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host's part of the Flutter bridge, which a Flutter app's build and Dart code would play:
 * registerWith adds the app's plugins to an engine as the generated plugin registrant does, and an
 * instance sends them, from the engine's Dart end, the calls the Dart side would send.
 */
public final class FlutterHost {
    private static final String TAG = "FlutterHost";

    /** GeneratedPluginRegistrant.registerWith: one plugin failing does not stop the others. */
    public static void registerWith(FlutterEngine engine) {
        add(engine, new MarketingPlugin());
        add(engine, new PackageInfoPlugin());
        add(engine, new SecureScreenPlugin());
        add(engine, new BelnorenPlugin());
        add(engine, new DownloadsPlugin());
        add(engine, new VideoPlayerPlugin());
        add(engine, new CmpController());
    }

    private static void add(FlutterEngine engine, FlutterPlugin plugin) {
        try {
            engine.getPlugins().add(plugin);
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin " + plugin.getClass().getName(), e);
        }
    }

    /** How a method call was answered. */
    public static final class Answer {
        public String kind = "none";
        public Object value;
        public String code;
        public String message;
        public Object details;

        public boolean isSuccess() {
            return kind.equals("success");
        }

        public boolean isError() {
            return kind.equals("error");
        }

        public boolean isNotImplemented() {
            return kind.equals("notImplemented");
        }
    }

    private final BinaryMessenger dart;

    public FlutterHost(FlutterEngine engine) {
        dart = engine.getDartExecutor().getDartSide();
    }

    /** Dart's MethodChannel(name).invokeMethod(method, arguments), with the standard codec. */
    public Answer invoke(String channel, String method, Object arguments) {
        final Answer answer = new Answer();
        new MethodChannel(dart, channel).invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer.kind = "success";
                answer.value = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer.kind = "error";
                answer.code = errorCode;
                answer.message = errorMessage;
                answer.details = errorDetails;
            }

            @Override
            public void notImplemented() {
                answer.kind = "notImplemented";
            }
        });
        return answer;
    }

    /** A Pigeon call: sends message on the channel with the API's codec and gives back the reply. */
    public Object send(String channel, MessageCodec<Object> codec, Object message) {
        final Object[] reply = {"no reply"};
        new BasicMessageChannel<>(dart, channel, codec).send(message, r -> reply[0] = r);
        return reply[0];
    }

    /**
     * A Pigeon Flutter API on the Dart side: keeps each message the host sends on the channel and
     * answers it with reply.
     */
    public List<Object> listen(String channel, MessageCodec<Object> codec, final Object reply) {
        final List<Object> received = new ArrayList<>();
        new BasicMessageChannel<>(dart, channel, codec).setMessageHandler((message, r) -> {
            received.add(message);
            r.reply(reply);
        });
        return received;
    }

    /**
     * Dart's EventChannel(name).receiveBroadcastStream().listen(...): keeps each event the host sends
     * on the channel, in order (an error as "error:" + its code, the end of the stream as "end").
     */
    public List<Object> subscribe(String channel) {
        final List<Object> events = Collections.synchronizedList(new ArrayList<>());
        final MethodCodec codec = StandardMethodCodec.INSTANCE;
        dart.setMessageHandler(channel, (message, reply) -> {
            if (message == null) {
                events.add("end");
            } else {
                try {
                    events.add(codec.decodeEnvelope(message));
                } catch (FlutterException e) {
                    events.add("error:" + e.code);
                }
            }
            reply.reply(null);
        });
        dart.send(channel, codec.encodeMethodCall(new MethodCall("listen", null)), r -> { });
        return events;
    }
}
