// Stand-in for Flutter's io.flutter.plugin.platform.PlatformViewRegistry (io.flutter is served by no registry).
package io.flutter.plugin.platform;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/** The view factories by view type; the engine makes each view the Dart side asks for through them. */
public final class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    /** False when a factory is already registered for viewTypeId. */
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    public PlatformViewFactory getFactory(String viewTypeId) {
        return factories.get(viewTypeId);
    }

    /** Decodes the encoded creation arguments with the factory's codec and makes the view. */
    public PlatformView createView(Context context, String viewTypeId, int viewId, ByteBuffer encodedArgs) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        if (factory == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewTypeId);
        }
        Object args = encodedArgs == null ? null : factory.getCreateArgsCodec().decodeMessage(encodedArgs);
        return factory.create(context, viewId, args);
    }
}
