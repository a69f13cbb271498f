// Stand-in for the Cast devices on the app's network, each running the store's receiver app (a device is not
// rebuilt; part of the Cast device stand-in, see CastModule): the Cast module adds them to the app's MediaRouter as
// a route provider (the public androidx API) that publishes one route per device under the control category of the
// receiver that the app's Cast options name, the route's extras holding the device (CastDevice). Choosing a route
// (route.select(), or the route chooser) starts a Cast session on its device; unselecting it ends the session. The
// receiver app answers the sender's set-up and individualization messages with the device's own id, on the
// namespace they came on; a test makes it send a message of its own with send.
package castdevice;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastSession;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class CastDevices {
    /** The devices on the network: each one's friendly name and model. */
    private static final String[][] DEVICES = {{"Living Room TV", "Chromecast Ultra"}};

    private CastDevices() {
    }

    /** The receiver app of the current session's device sends a message to the callback on the namespace. */
    public static void send(String namespace, String message) {
        final CastSession session = CastModule.currentSession();
        if (session == null) throw new IllegalStateException("No Cast session is open");
        CastModule.deliver(session, namespace, message);
    }

    /** The receiver app gets a sender's message: set-up and individualization are answered with the device's id. */
    static void receive(CastSession session, String namespace, String message) {
        try {
            final String type = new JSONObject(message).optString("type");
            if (type.equals("INDIVIDUALIZE") || type.equals("SETUP")) {
                final JSONObject answer = new JSONObject()
                        .put("type", "INDIVIDUALIZE")
                        .put("deviceId", session.getCastDevice().getDeviceId());
                CastModule.deliver(session, namespace, answer.toString());
            }
        } catch (JSONException e) {
            // the receiver ignores what is not JSON
        }
    }

    /** A device as Cast discovery describes it, with an id made from its name: the same on every run. */
    private static CastDevice device(String name, String model) {
        final String id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
        try {
            // its one constructor is not public
            final Constructor<?> constructor = CastDevice.class.getDeclaredConstructors()[0];
            constructor.setAccessible(true);
            return (CastDevice) constructor.newInstance(id, null, name, model, "1.0", 8009, Collections.emptyList(),
                    CastDevice.CAPABILITY_VIDEO_OUT | CastDevice.CAPABILITY_AUDIO_OUT, 0, null, null, 0, null, null, null, false, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The devices' routes, as the Cast module publishes them to the router. */
    static final class Provider extends MediaRouteProvider {
        private final CastModule.Module module;
        private final List<CastDevice> devices = new ArrayList<>();

        Provider(Context context, CastModule.Module module, String category) {
            super(context);
            this.module = module;
            final IntentFilter filter = new IntentFilter();
            filter.addCategory(category);
            final MediaRouteProviderDescriptor.Builder published = new MediaRouteProviderDescriptor.Builder();
            for (String[] description : DEVICES) {
                final CastDevice device = device(description[0], description[1]);
                devices.add(device);
                final Bundle extras = new Bundle();
                device.putInBundle(extras);
                published.addRoute(new MediaRouteDescriptor.Builder(device.getDeviceId(), device.getFriendlyName())
                        .setDescription(device.getModelName())
                        .addControlFilter(filter)
                        .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                        .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                        .setExtras(extras)
                        .build());
            }
            setDescriptor(published.build());
        }

        @Override
        public RouteController onCreateRouteController(String routeId) {
            for (CastDevice device : devices) {
                if (device.getDeviceId().equals(routeId)) return new Controller(device);
            }
            return null;
        }

        private final class Controller extends RouteController {
            private final CastDevice device;

            Controller(CastDevice device) {
                this.device = device;
            }

            @Override
            public void onSelect() {
                module.start(device);
            }

            @Override
            public void onUnselect(int reason) {
                module.unselected(device, reason);
            }
        }
    }
}
