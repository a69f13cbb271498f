/*
 * Performs a Volley GET synchronously by blocking on a RequestFuture. If the first attempt fails
 * with an AuthFailureError while signed in, it waits for a session-refresh or sign-out broadcast
 * before a single retry. It requests a renewal only if the account manager is idle, and otherwise
 * just waits. Local broadcasts arrive on the main thread, so get must be called from a background
 * thread.
 */
package com.welravel.skystore.core.model.request.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.module.MainAppModule;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

public class SyncVolleyRequester<T> implements SyncRequester<T> {

    private final RequestQueue requestQueue;
    private final LegacyGetRequestFactory<T> requestFactory;
    final private SkyAccountManager skyAccountManager;

    public SyncVolleyRequester(RequestQueue requestQueue,
                               LegacyGetRequestFactory<T> requestFactory,
                               SkyAccountManager skyAccountManager) {
        this.requestQueue = requestQueue;
        this.requestFactory = requestFactory;
        this.skyAccountManager = skyAccountManager;
    }

    @Override
    public T get(String url, boolean retrieveCacheData) throws InterruptedException, ExecutionException {
        T requestResponse;
        RequestFuture<T> future = tryRequest(url, retrieveCacheData);
        try {
            requestResponse = future.get();
        } catch (ExecutionException e) {
            // e.g. a 401 that surfaces as an AuthFailureError while isSignedIn is true takes the
            // retry path; a timeout, or any error while signed out, is rethrown.
            if (e.getCause() instanceof AuthFailureError && skyAccountManager.isSignedIn()) {
                // wait for the session to be refreshed or the user to be signed out, then retry once
                final CountDownLatch latch = new CountDownLatch(1);
                final IntentFilter filter = new IntentFilter("sessionRefreshed.action");
                filter.addAction("signOut.action");
                // The receiver is registered before any renewal starts, so a fast broadcast is not
                // lost.
                LocalBroadcastManager.getInstance((MainAppModule.mainApp())).registerReceiver(new SignInStatusChangeListener(latch), filter);

                if (skyAccountManager.getState() == SkyAccountManager.State.Idle) {
                    skyAccountManager.renewSession(MainAppModule.mainApp());
                }
                // The thread stays blocked until a matching broadcast arrives, or until it is
                // interrupted, which throws InterruptedException.
                latch.await();
                // The retry uses a fresh request and future; its failure is not caught again.
                requestResponse = tryRequest(url, retrieveCacheData).get();
            } else {
                throw e;
            }

        }
        return requestResponse;
    }

    private RequestFuture<T> tryRequest(String url, boolean retrieveCacheData) {
        final RequestFuture<T> future = RequestFuture.newFuture();
        // Passing the future as both listeners lets get() either return the result or throw an
        // ExecutionException with the VolleyError as its cause. retrieveCacheData becomes the
        // request's shouldReturnCache flag.
        final Request<T> getRequest = requestFactory.createRequest(url, future, future);
        getRequest.setShouldReturnCache(retrieveCacheData);
        getRequest.setPriority(Request.Priority.LOW);
        requestQueue.add(getRequest);
        return future;
    }

    private class SignInStatusChangeListener extends BroadcastReceiver {
        private final CountDownLatch latch;

        public SignInStatusChangeListener(final CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Releases the latch on the first matching broadcast, then unregisters, so each
            // receiver opens its latch only once.
            latch.countDown();
            LocalBroadcastManager.getInstance((MainAppModule.mainApp())).unregisterReceiver(this);
        }
    }

}
