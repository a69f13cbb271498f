/*
 * Watches for screen mirroring through two event sources: MediaRouter route and provider changes,
 * and, on API 17 and above, display additions, removals and changes. Each event asks the
 * ScreenMirroringChecker whether a secondary screen is connected, stores the answer for
 * isConnected, and notifies the listener when it is. Nothing is registered until initialize runs
 * with the restriction enabled. Release removes the callbacks and then drops the listener.
 */
package com.welravel.skystore.core.model.restrictor;

import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.welravel.skystore.core.controller.listener.ScreenMirroringListener;
import com.welravel.skystore.core.model.checker.ScreenMirroringChecker;
import com.welravel.skystore.player.drm.DrmAgentWrapper;
import com.welravel.skystore.support.util.Log;

public class MRScreenMirroringRestriction implements ScreenMirroringRestriction {
    private final boolean isScreenMirroringRestricted;

    /**
     * Typed as Object and cast to DisplayManager only inside API 17 checks, matching the API level
     * at which the display listener is built.
     */
    private final Object displayManager;
    private final Handler mainHandler;
    private final ScreenMirroringChecker screenMirroringChecker;
    private final MediaRouter mediaRouter;
    /**
     * Assigned in initialize before any callback is registered, so the first event already finds
     * it set.
     */
    private ScreenMirroringListener listener;
    /**
     * Every route selection, presentation display change, route change or provider change re-runs
     * the mirroring check.
     */
    private final MediaRouter.Callback mMediaRouterCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(getClass().getSimpleName(),"onRouteSelected");
            checkIfMirroring();
        }

        @Override
        public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(getClass().getSimpleName(),"onRoutePresentationDisplayChanged");
            checkIfMirroring();
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(getClass().getSimpleName(),"onRouteChanged");
            checkIfMirroring();

        }

        @Override
        public void onProviderChanged(MediaRouter router, MediaRouter.ProviderInfo info) {
            Log.d(getClass().getSimpleName(),"onProviderChanged");
            checkIfMirroring();
        }

    };
    private final Object mDisplayListener;
    private final MediaRouteSelector routeSelector;
    /**
     * Holds the latest checker answer, overwritten on every check whether true or false; it stays
     * false until the first event.
     */
    private boolean connected;


    public MRScreenMirroringRestriction(boolean isScreenMirroringRestricted, MediaRouter mediaRouter, Object displayManager, Handler mainHandler, ScreenMirroringChecker screenMirroringChecker) {
        this.isScreenMirroringRestricted = isScreenMirroringRestricted;
        this.displayManager = displayManager;
        this.mainHandler = mainHandler;
        this.screenMirroringChecker = screenMirroringChecker;
        this.mediaRouter = mediaRouter;
        if(Build.VERSION.SDK_INT >= 17){
            mDisplayListener = new DisplayManager.DisplayListener(){
                @Override
                public void onDisplayAdded(int displayId) {
                    Log.d(getClass().getSimpleName(),"onDisplayAdded");
                    checkIfMirroring();
                }

                @Override
                public void onDisplayRemoved(int displayId) {
                    Log.d(getClass().getSimpleName(),"onDisplayRemoved");
                    checkIfMirroring();
                }

                @Override
                public void onDisplayChanged(int displayId) {
                    Log.d(getClass().getSimpleName(),"onDisplayChanged");
                    checkIfMirroring();
                }
            };
        }
        else {
            mDisplayListener = null;
        }
        // Route events are limited to routes in the live video control category.
        routeSelector = new MediaRouteSelector.Builder().addControlCategory("android.media.intent.category.LIVE_VIDEO").build();
    }

    @Override
    public void initialize(DrmAgentWrapper drmAgentWrapper, ScreenMirroringListener listener) {
        this.listener = listener;
        if(isScreenMirroringRestricted){
            mediaRouter.addCallback(routeSelector, mMediaRouterCallback,MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
            // Display events are delivered on mainHandler's thread.
            if(Build.VERSION.SDK_INT >= 17){
                ((DisplayManager) displayManager).registerDisplayListener((DisplayManager.DisplayListener) mDisplayListener,mainHandler);
            }
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void release() {
        mediaRouter.removeCallback(mMediaRouterCallback);
        if (Build.VERSION.SDK_INT >= 17){
            ((DisplayManager) displayManager).unregisterDisplayListener((DisplayManager.DisplayListener) mDisplayListener);
        }
        // Cleared last, after both callbacks are removed, because checkIfMirroring calls the
        // listener without a null check.
        listener = null;
    }

    private void checkIfMirroring() {
        // The assignment inside the condition saves the result before testing it, so isConnected
        // stays current even when no notification follows. There is no de-duplication: two events
        // that both find a connection notify the listener twice.
        if(connected = screenMirroringChecker.isConnected()){
            Log.d(getClass().getSimpleName(),"Screen mirroring connected");
            listener.onSecondaryScreenConnected();
        }
    }
}
