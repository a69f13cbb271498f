// Stand-in for Flutter's io.flutter.embedding.engine.plugins.PluginRegistry with its activity control surface (io.flutter is served by no registry).
package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import android.util.Log;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The plugins of one engine, one per class. Adding attaches a plugin to the engine (and to the
 * current activity when it is ActivityAware); the activity calls reach every ActivityAware plugin.
 */
public final class PluginRegistry {
    private static final String TAG = "PluginRegistry";

    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private ActivityPluginBinding activityBinding;

    public PluginRegistry(FlutterPlugin.FlutterPluginBinding pluginBinding) {
        this.pluginBinding = pluginBinding;
    }

    /** A second plugin of a class already added is ignored, as Flutter does. */
    public void add(FlutterPlugin plugin) {
        if (has(plugin.getClass())) {
            Log.w(TAG, "Attempted to register plugin (" + plugin + ") but it was already registered with this FlutterEngine");
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(pluginBinding);
        if (plugin instanceof ActivityAware && activityBinding != null) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    public boolean has(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.containsKey(pluginClass);
    }

    public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.get(pluginClass);
    }

    public void remove(Class<? extends FlutterPlugin> pluginClass) {
        FlutterPlugin plugin = plugins.get(pluginClass);
        if (plugin == null) {
            return;
        }
        if (plugin instanceof ActivityAware && activityBinding != null) {
            ((ActivityAware) plugin).onDetachedFromActivity();
        }
        plugin.onDetachedFromEngine(pluginBinding);
        plugins.remove(pluginClass);
    }

    public void removeAll() {
        for (Class<? extends FlutterPlugin> pluginClass : new ArrayList<>(plugins.keySet())) {
            remove(pluginClass);
        }
    }

    private List<ActivityAware> activityAware() {
        List<ActivityAware> list = new ArrayList<>();
        for (FlutterPlugin plugin : plugins.values()) {
            if (plugin instanceof ActivityAware) {
                list.add((ActivityAware) plugin);
            }
        }
        return list;
    }

    /** A new activity replaces the one attached before, which is detached first. */
    public void attachToActivity(Activity activity) {
        if (activityBinding != null) {
            detachFromActivity();
        }
        activityBinding = new ActivityPluginBinding(activity);
        for (ActivityAware plugin : activityAware()) {
            plugin.onAttachedToActivity(activityBinding);
        }
    }

    public void detachFromActivityForConfigChanges() {
        if (activityBinding == null) {
            return;
        }
        for (ActivityAware plugin : activityAware()) {
            plugin.onDetachedFromActivityForConfigChanges();
        }
        activityBinding = null;
    }

    public void reattachToActivityAfterConfigChange(Activity activity) {
        activityBinding = new ActivityPluginBinding(activity);
        for (ActivityAware plugin : activityAware()) {
            plugin.onReattachedToActivityForConfigChanges(activityBinding);
        }
    }

    public void detachFromActivity() {
        if (activityBinding == null) {
            return;
        }
        for (ActivityAware plugin : activityAware()) {
            plugin.onDetachedFromActivity();
        }
        activityBinding = null;
    }
}
