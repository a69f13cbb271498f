// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine (io.flutter is served by no registry).
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

/**
 * The engine without Dart: its messenger (whose other end stands for the Dart side), its plugins
 * and the platform view factories they register.
 */
public class FlutterEngine {
    private final Context applicationContext;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
        plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(
                applicationContext, this, dartExecutor.getBinaryMessenger(), platformViewRegistry));
    }

    /** The engine's DartExecutor. */
    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public PlatformViewRegistry getPlatformViewRegistry() {
        return platformViewRegistry;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /** Detaches every plugin. */
    public void destroy() {
        plugins.detachFromActivity();
        plugins.removeAll();
    }
}
