/*
 * Runs one-shot GET requests through a handle. The caller attaches a callback with onResult, then
 * calls send; send asks the factory for a Volley request, sets its cache flag and queue tag, and
 * adds it to the queue. The Volley listeners forward to whatever callback the handle holds when a
 * response is delivered. Because cancel clears that callback, it also silences responses that are
 * already on their way.
 */
package com.welravel.skystore.comms;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.request.factories.LegacyGetRequestFactory;

@Deprecated
public interface RequestHandler<Dto, Params> {

    /**
     * Forces the request to be executed against the API endpoint
     *
     * @param params - Request parameters
     */
    Handle<Dto, Params> newRequestForced(final Params params);
    /**
     * GetRequestHandler builds these handles with shouldReturnCache set to true, unlike
     * newRequestForced.
     */
    Handle<Dto, Params> newRequest(final Params params);

    interface Callback<Dto> {
        void onSuccess(Dto result);
        void onError(VolleyError error, Request<Dto> request);
    }

    class Handle<Dto, Params> {

        private final RequestQueue requestQueue;
        private final LegacyGetRequestFactory<Dto, Params> requestFactory;
        private final Params requestParameters;
        private final boolean shouldReturnCache;

        /**
         * Both listeners are built once and read the callback field at call time, so replacing or
         * clearing the callback after send still takes effect.
         */
        private final Response.Listener<Dto> listener;
        private final Response.ErrorListener errorListener;

        /**
         * Set by send. It stays null before send, and also when the factory returns no request; in
         * that case nothing is queued and the callback is never invoked.
         */
        private Request<Dto> request;
        private Callback<Dto> callback;

        protected Handle(final RequestQueue requestQueue, final LegacyGetRequestFactory<Dto, Params> requestFactory, final Params requestParameters, final boolean shouldReturnCache) {
            this.requestQueue = requestQueue;
            this.requestFactory = requestFactory;
            this.requestParameters = requestParameters;
            this.shouldReturnCache = shouldReturnCache;

            this.listener = new Response.Listener<Dto>() {
                @Override
                public void onResponse(Dto response) {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                }
            };
            this.errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onError(error, request);
                    }
                }
            };
        }

        public Handle<Dto, Params> onResult(final Callback<Dto> callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Throws if onResult was not called first. Calling send twice builds and queues a second
         * request with the same tag.
         */
        public Handle<Dto, Params> send() throws IllegalStateException {
            if (callback == null) {
                throw new IllegalStateException();
            }

            request = requestFactory.createRequest(requestParameters, listener, errorListener);

            if (request != null) {
                request.setShouldReturnCache(shouldReturnCache);
                // Tagging the request with this handle lets cancel remove exactly this handle's
                // requests through cancelAll(this).
                request.setTag(this);
                requestQueue.add(request);
            }

            return this;
        }

        /**
         * Cancel anything still in flight and stop any future callbacks.
         */
        public void cancel() {
            // Only the first cancel reaches the queue; later calls see a null callback and return.
            // A handle without a callback could not have passed send, so it has nothing queued.
            if (callback != null) {
                requestQueue.cancelAll(this);
                callback = null;
            }
        }
    }
}
