// Stand-in for Google Play services' Cast module (the implementation behind the Cast framework's CastContext, which
// lives in the Play services app and is not rebuilt): Robolectric shadows of CastContext, SessionManager and Session,
// which src/test/resources/robolectric.properties registers for the tests, the start command and the Flutter host,
// and the module's own CastSession; the rest of play-services-cast-framework is the real library. One Cast context
// per application, with the options of the OptionsProvider that the manifest names. Making it adds the Cast devices
// (CastDevices) to the app's MediaRouter; its cast state follows them (no devices until a route for the options'
// receiver is found, then not connected, connecting and connected as a device's route is chosen and its session
// starts) and tells its listeners of each change. A session's messages go to the device's receiver app (CastDevices)
// and its media client is the receiver's player (ReceiverPlayer).
package castdevice;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.internal.zzn;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.cast.zzbd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

public final class CastModule {
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int DISCONNECTING = 3;
    private static final int DISCONNECTED = 4;

    /** The module of the running application (a Robolectric test has an application of its own). */
    private static Module current;

    private CastModule() {
    }

    /** The module of the context's application: a new application gets a new one, and the last one's devices go. */
    static synchronized Module of(Context context) {
        final Context app = context.getApplicationContext();
        if (current == null || current.app != app) {
            if (current != null) current.close();
            current = new Module(app);
        }
        return current;
    }

    /**
     * Each test (and each run of the start command or the host) sets a new application up: the last one's module
     * goes, with its devices, before anything of the new one asks for the router. Registered as a Robolectric
     * plugin in src/test/resources/META-INF/services.
     */
    public static final class NewApplication implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            synchronized (CastModule.class) {
                if (current != null) current.close();
                current = null;
            }
        }
    }

    /** The session of the running application, if one is open. */
    static synchronized CastSession currentSession() {
        return current == null ? null : current.session;
    }

    /** The device's receiver app sends a message on a namespace: the session's callback for it hears it later. */
    static void deliver(CastSession session, String namespace, String message) {
        final DeviceSession device = (DeviceSession) session;
        post(() -> {
            final Cast.MessageReceivedCallback callback = device.callbacks.get(namespace);
            if (callback != null && device.state == CONNECTED) callback.onMessageReceived(device.device, namespace, message);
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** One application's Cast module: its context, options, session manager, devices and sessions. */
    static final class Module {
        final Context app;
        final CastOptions options;
        final MediaRouteSelector selector;
        final CastContext context;
        final SessionManager sessions;
        private final CastDevices.Provider devices;
        /** Held here: the global router keeps each MediaRouter only weakly, and a collected one's callbacks go unheard. */
        private final MediaRouter router;
        private final MediaRouter.Callback routes = new MediaRouter.Callback() {
            @Override
            public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
                update();
            }

            @Override
            public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
                update();
            }

            @Override
            public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
                update();
            }
        };
        private final List<CastStateListener> stateListeners = new ArrayList<>();
        private final List<Object[]> sessionListeners = new ArrayList<>();
        private DeviceSession session;
        private int castState = CastState.NO_DEVICES_AVAILABLE;

        Module(Context app) {
            this.app = app;
            options = optionsProvider(app).getCastOptions(app);
            final String category = CastMediaControlIntent.categoryForCast(options.getReceiverApplicationId());
            selector = new MediaRouteSelector.Builder().addControlCategory(category).build();
            context = ReflectionHelpers.callConstructor(CastContext.class,
                    ClassParameter.from(Context.class, app), ClassParameter.from(CastOptions.class, options),
                    ClassParameter.from(List.class, null), ClassParameter.from(zzbd.class, null), ClassParameter.from(zzn.class, null));
            ((SharedContext) Shadow.extract(context)).module = this;
            sessions = new SessionManager(null, app);
            ((Sessions) Shadow.extract(sessions)).module = this;
            // the framework's media router, which the androidx router's system provider reads
            app.getSystemService(Context.MEDIA_ROUTER_SERVICE);
            router = MediaRouter.getInstance(app);
            devices = new CastDevices.Provider(app, this, category);
            router.addProvider(devices);
            router.addCallback(selector, routes);
        }

        /** The OptionsProvider named by the manifest's meta-data, as the app declares it. */
        private static OptionsProvider optionsProvider(Context app) {
            try {
                final Bundle metaData = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
                final String name = metaData == null ? null : metaData.getString(CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY);
                if (name == null) throw new IllegalStateException("The manifest names no " + CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY);
                return (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        /** This application is gone: no one of it hears more, its devices leave the router and its player stops. */
        private void close() {
            stateListeners.clear();
            sessionListeners.clear();
            final DeviceSession open = session;
            session = null;
            router.removeCallback(routes);
            router.removeProvider(devices);
            if (open != null) {
                open.state = DISCONNECTED;
                if (open.client != null) ReceiverPlayer.end(open.client);
            }
        }

        /** The cast state from the session and the routes the router has for the receiver; listeners hear a change. */
        private void update() {
            final int state;
            if (session != null) {
                state = session.state == CONNECTING ? CastState.CONNECTING : CastState.CONNECTED;
            } else {
                state = found() ? CastState.NOT_CONNECTED : CastState.NO_DEVICES_AVAILABLE;
            }
            if (state == castState) return;
            castState = state;
            for (CastStateListener listener : new ArrayList<>(stateListeners)) listener.onCastStateChanged(state);
        }

        private boolean found() {
            for (MediaRouter.RouteInfo route : MediaRouter.getInstance(app).getRoutes()) {
                if (!route.isDefaultOrBluetooth() && route.isEnabled() && route.matchesSelector(selector)) return true;
            }
            return false;
        }

        private void listen(SessionManagerListener<?> listener, Class<?> type) {
            if (listener == null) throw new NullPointerException("SessionManagerListener can't be null");
            unlisten(listener, type);
            sessionListeners.add(new Object[] {listener, type});
        }

        private void unlisten(SessionManagerListener<?> listener, Class<?> type) {
            sessionListeners.removeIf(entry -> entry[0] == listener && entry[1] == type);
        }

        /** Tells the listeners of the session's type of an event of the session. */
        @SuppressWarnings("unchecked")
        private void tell(CastSession about, Consumer<SessionManagerListener<Session>> event) {
            for (Object[] entry : new ArrayList<>(sessionListeners)) {
                if (((Class<?>) entry[1]).isInstance(about)) event.accept((SessionManagerListener<Session>) entry[0]);
            }
        }

        /** A device's route was chosen: a session on it starts, and is started once the device answers. */
        void start(CastDevice device) {
            if (session != null) end(session, false);
            final DeviceSession started = new DeviceSession(app, selector.getControlCategories().get(0), options, device);
            session = started;
            update();
            tell(started, listener -> listener.onSessionStarting(started));
            post(() -> {
                if (started.state != CONNECTING) return;
                started.state = CONNECTED;
                update();
                tell(started, listener -> listener.onSessionStarted(started, started.getSessionId()));
            });
        }

        /** A device's route was unselected (in the route chooser, say): its session ends. */
        void unselected(CastDevice device, int reason) {
            if (session != null && session.device.getDeviceId().equals(device.getDeviceId())) {
                end(session, reason == MediaRouter.UNSELECT_REASON_STOPPED);
            }
        }

        private void end(DeviceSession ended, boolean stopCasting) {
            if (ended.state == DISCONNECTING || ended.state == DISCONNECTED) return;
            ended.state = DISCONNECTING;
            tell(ended, listener -> listener.onSessionEnding(ended));
            post(() -> {
                ended.state = DISCONNECTED;
                if (session == ended) session = null;
                update();
                tell(ended, listener -> listener.onSessionEnded(ended, 0));
                if (ended.client != null) ReceiverPlayer.end(ended.client);
                // the device's route, if it is still the chosen one and no new session started on it, is let go
                final MediaRouter router = MediaRouter.getInstance(app);
                final CastDevice chosen = CastDevice.getFromBundle(router.getSelectedRoute().getExtras());
                if (session == null && chosen != null && chosen.getDeviceId().equals(ended.device.getDeviceId())) {
                    router.unselect(stopCasting ? MediaRouter.UNSELECT_REASON_STOPPED : MediaRouter.UNSELECT_REASON_DISCONNECTED);
                }
            });
        }
    }

    @Implements(CastContext.class)
    public static final class SharedContext {
        private Module module;

        /** The module's context is made by the module (Module), not by the framework's loader of Play services. */
        @Implementation
        protected void __constructor__(Context context, CastOptions options, List<?> sessionProviders, zzbd router, zzn api) {
        }

        @Implementation
        public static CastContext getSharedInstance(Context context) {
            return of(context).context;
        }

        @Implementation
        public static synchronized CastContext getSharedInstance() {
            return current == null ? null : current.context;
        }

        @Implementation
        protected CastOptions getCastOptions() {
            return module.options;
        }

        @Implementation
        protected SessionManager getSessionManager() {
            return module.sessions;
        }

        @Implementation
        protected MediaRouteSelector getMergedSelector() {
            return module.selector;
        }

        @Implementation
        protected int getCastState() {
            return module.castState;
        }

        @Implementation
        protected void addCastStateListener(CastStateListener listener) {
            if (listener == null) throw new NullPointerException("CastStateListener can't be null");
            module.stateListeners.add(listener);
        }

        @Implementation
        protected void removeCastStateListener(CastStateListener listener) {
            module.stateListeners.remove(listener);
        }
    }

    @Implements(SessionManager.class)
    public static final class Sessions {
        private Module module;

        @Implementation
        protected CastSession getCurrentCastSession() {
            return module.session;
        }

        @Implementation
        protected Session getCurrentSession() {
            return module.session;
        }

        @Implementation
        protected void addSessionManagerListener(SessionManagerListener<Session> listener) {
            module.listen(listener, Session.class);
        }

        @Implementation
        protected <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
            module.listen(listener, type);
        }

        @Implementation
        protected void removeSessionManagerListener(SessionManagerListener<Session> listener) {
            module.unlisten(listener, Session.class);
        }

        @Implementation
        protected <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
            module.unlisten(listener, type);
        }

        @Implementation
        protected void endCurrentSession(boolean stopCasting) {
            if (module.session != null) module.end(module.session, stopCasting);
        }
    }

    /** A session's category and id, which the framework's Session keeps in Play services. */
    @Implements(Session.class)
    public static final class AnySession {
        private String category;
        private String sessionId;

        @Implementation
        protected void __constructor__(Context context, String category, String sessionId) {
            this.category = category;
            this.sessionId = sessionId;
        }

        @Implementation
        protected String getCategory() {
            return category;
        }

        @Implementation
        protected String getSessionId() {
            return sessionId;
        }
    }

    /**
     * A Cast session on a device. The framework's CastSession is extended rather than shadowed: Robolectric can't
     * instrument its constructor, whose code before the call to Session's keeps a value for after it.
     */
    static final class DeviceSession extends CastSession {
        private final CastDevice device;
        private int state = CONNECTING;
        private RemoteMediaClient client;
        private final Map<String, Cast.MessageReceivedCallback> callbacks = new HashMap<>();
        private final Set<Cast.Listener> listeners = new LinkedHashSet<>();
        private boolean mute;

        DeviceSession(Context context, String category, CastOptions options, CastDevice device) {
            super(context, category, UUID.randomUUID().toString(), options, null, null);
            this.device = device;
        }

        @Override
        public boolean isConnected() {
            return state == CONNECTED;
        }

        @Override
        public boolean isConnecting() {
            return state == CONNECTING;
        }

        @Override
        public boolean isDisconnected() {
            return state == DISCONNECTED;
        }

        @Override
        public boolean isResuming() {
            return false;
        }

        @Override
        public CastDevice getCastDevice() {
            return device;
        }

        /** The receiver's player, once the session is connected. */
        @Override
        public RemoteMediaClient getRemoteMediaClient() {
            if (client == null && state == CONNECTED) client = ReceiverPlayer.newClient();
            return client;
        }

        @Override
        public PendingResult<Status> sendMessage(String namespace, String message) {
            CastDevices.receive(this, namespace, message);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) {
            callbacks.put(namespace, callback);
        }

        @Override
        public void removeMessageReceivedCallbacks(String namespace) {
            callbacks.remove(namespace);
        }

        @Override
        public void addCastListener(Cast.Listener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeCastListener(Cast.Listener listener) {
            listeners.remove(listener);
        }

        @Override
        public boolean isMute() {
            return mute;
        }

        @Override
        public void setMute(boolean mute) {
            this.mute = mute;
            for (Cast.Listener listener : new ArrayList<>(listeners)) listener.onVolumeChanged();
        }

        @Override
        public double getVolume() {
            return 1; // the device plays at its full volume
        }
    }
}
