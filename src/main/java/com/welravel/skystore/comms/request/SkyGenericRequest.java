/*
 * Builds and enqueues JSON requests whose response type is read at runtime from the listener's
 * type argument, and returns a RequestFuture for blocking callers alongside the async callbacks.
 * Static fields set through init hold the shared ObjectMapper, RequestQueue and default cache and
 * header strategies, so init must run before the first get, post or execute. Each helper funnels
 * into execute, which wraps the listeners, builds an anonymous subclass and adds it to the queue.
 * Volley then calls getHeaders and parseNetworkResponse, and the outcome completes the future
 * before it reaches the caller's listener.
 */
package com.welravel.skystore.comms.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.RequestFuture;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.support.util.Log;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public abstract class SkyGenericRequest<DTO> extends JsonRequest<DTO> {

    private static ObjectMapper objMapperSingleton;
    private static RequestQueue requestQueueSingleton;
    private static HeaderProvider defaultHeaderProvider;
    private static CacheStrategy defaultCacheStrategy;
    /**
     * Fixed per request: execute replaces a null argument with the static default as it stands at
     * that moment, so a later change to the defaults does not affect requests already built.
     */
    private final CacheStrategy cacheStrategy;
    private final HeaderProvider headerProvider;

    public static void setObjMapperSingleton(ObjectMapper objMapperSingleton) {
        SkyGenericRequest.objMapperSingleton = objMapperSingleton;
    }

    public static void setRequestQueueSingleton(RequestQueue requestQueueSingleton) {
        SkyGenericRequest.requestQueueSingleton = requestQueueSingleton;
    }

    public static void setDefaultHeaderProvider(HeaderProvider defaultHeaderProvider) {
        SkyGenericRequest.defaultHeaderProvider = defaultHeaderProvider;
    }

    public static void setDefaultCacheStrategy(CacheStrategy defaultCacheStategy) {
        SkyGenericRequest.defaultCacheStrategy = defaultCacheStategy;
    }

    public static void init(ObjectMapper objMapperSingleton, RequestQueue requestQueueSingleton, CacheStrategy defaultCacheStrategy, HeaderProvider defaultHeaderProvider) {
        setObjMapperSingleton(objMapperSingleton);
        setRequestQueueSingleton(requestQueueSingleton);
        setDefaultCacheStrategy(defaultCacheStrategy);
        setDefaultHeaderProvider(defaultHeaderProvider);
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null provider yields an empty header map rather than an error, so the request goes out
        // with no extra headers.
        return headerProvider!=null ? headerProvider.getHeaders(this) : new HashMap<String, String>();
    }

    /**
     * Private, so only the anonymous subclass inside execute can create instances, and every
     * request gets the future and listener wiring.
     */
    private SkyGenericRequest(int method, String url, String requestBody, Response.Listener<DTO> listener,
                             Response.ErrorListener errorListener, CacheStrategy cacheStrategy, HeaderProvider headerProvider) {
        super(method, url, requestBody, listener, errorListener);
        this.cacheStrategy = cacheStrategy;
        setTag(listener);
        this.headerProvider = headerProvider;
        // A backoff multiplier of 0 keeps every retry at the same timeout, TimeoutHelper's 20000
        // ms, instead of growing it.
        setRetryPolicy(new DefaultRetryPolicy(TimeoutHelper.getDefaultHttpTimeout(),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0.0F));
        // Logging the header names calls getHeaders, so the header provider runs once here at
        // construction as well as when Volley sends.
        try {
            Log.v("SKY-NET", String.format("New request for GET url: %1$s, Headers: %2$s", getUrl(), getHeaders().keySet().toString()));
        } catch (AuthFailureError e) {
            Log.e("SKY-NET", "Authentication error", e);
        }
    }


    public static <DTO> RequestFuture<DTO> get(String url, final SkyGenericRequest.GenericListener<DTO> listener, Response.ErrorListener errorListener, CacheStrategy cacheStrategy, HeaderProvider headerProvider) {
        return execute(Method.GET, url, null, listener, errorListener, cacheStrategy, headerProvider);
    }

    /**
     * Uses the static cache and header defaults set by init.
     */
    public static <DTO> RequestFuture<DTO> get(String url, final SkyGenericRequest.GenericListener<DTO> listener, Response.ErrorListener errorListener) {
        return execute(Method.GET, url, null, listener, errorListener, defaultCacheStrategy, defaultHeaderProvider);
    }

    public static <DTO> RequestFuture<DTO> post(String url, String requestBody, final SkyGenericRequest.GenericListener<DTO> listener, Response.ErrorListener errorListener, CacheStrategy cacheStrategy, HeaderProvider headerProvider) {
        return execute(Method.POST, url, requestBody, listener, errorListener, cacheStrategy, headerProvider);
    }

    public static <DTO> RequestFuture<DTO> post(String url, String requestBody, final SkyGenericRequest.GenericListener<DTO> listener, Response.ErrorListener errorListener) {
        return execute(Method.POST, url, requestBody, listener, errorListener, defaultCacheStrategy, defaultHeaderProvider);
    }


    /**
     * The listener must be a non-null subclass with a concrete type argument, because getDTOClass
     * reads the response type from it; the error listener may be null. The body is null for GET.
     */
    public static <DTO> RequestFuture<DTO> execute(int httpMethod, String url, String body, final SkyGenericRequest.GenericListener<DTO> listener,
                                                   Response.ErrorListener errorListener, CacheStrategy cacheStrategy, HeaderProvider headerProvider) {

        final RequestFuture<DTO> future = RequestFuture.newFuture();
        // The callbacks forward only while the referenced listener can still be reached through
        // these weak references; the future is completed regardless.
        final WeakReference<GenericListener<DTO>> listenerWeakReference = new WeakReference<>(listener);
        final WeakReference<Response.ErrorListener> errorListenerWeakReference = new WeakReference<>(errorListener);

        final SkyGenericRequest<DTO> request = new SkyGenericRequest<DTO>(httpMethod, url, body, result -> {
            // Complete the future, then forward to the listener if it is still alive.
            future.onResponse(result);
            if (listenerWeakReference != null && listenerWeakReference.get() != null) {
                listenerWeakReference.get().onResponse(result);
            }
        }, error -> {
            // Errors follow the same order: the future fails first, so a thread blocked in
            // future.get() gets an ExecutionException before the error listener runs.
            future.onErrorResponse(error);
            if (errorListenerWeakReference != null && errorListenerWeakReference.get() != null) {
                errorListenerWeakReference.get().onErrorResponse(error);
            }
        }, cacheStrategy==null ? defaultCacheStrategy : cacheStrategy, headerProvider==null ? defaultHeaderProvider : headerProvider) {
            @Override
            protected Class<DTO> getDTOClass() {
                // Called from parseNetworkResponse on Volley's worker thread to choose the type
                // Jackson reads into.
                return listener.inferGenericClass();
            }
        };

        // Linking the request means cancelling the future also cancels the queued request.
        future.setRequest(request);
        // Throws NullPointerException if neither init nor setRequestQueueSingleton has run.
        requestQueueSingleton.add(request);
        return future;
    }

    @Override
    protected Response<DTO> parseNetworkResponse(NetworkResponse response) {
        // Called when a response comes back from the network layer.
        try {
            // Deserializes the raw bytes into getDTOClass's type and takes the cache entry from
            // the request's CacheStrategy. Any exception from parsing or from cacheEntryFor
            // becomes a ParseError delivered to the error callback.
            Response<DTO> resp = Response.success(objMapperSingleton.reader().forType(getDTOClass()).readValue(response.data),
                    cacheStrategy.cacheEntryFor(response));
            return resp;
        } catch (Exception e) {
            Log.e("SKY-NET", "Error parsing response", e);
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Supplies the class that Jackson reads the response body into.
     */
    protected abstract Class<DTO> getDTOClass();

    public static abstract class GenericListener<DTO> implements Response.Listener<DTO> {

        /**
         * Only the direct superclass is inspected: for new GenericListener<UserDto>() {...} it is
         * GenericListener<UserDto>, so this returns UserDto.class. A listener that extends another
         * subclass, or a type argument such as List<UserDto> or a type variable, fails the cast,
         * and the failure is rethrown as IllegalAccessError.
         */
        private Class<DTO> inferGenericClass() {
            try {
                Type type = getClass().getGenericSuperclass();
                ParameterizedType paramType = (ParameterizedType) type;
                return (Class<DTO>) paramType.getActualTypeArguments()[0];
            } catch (Exception e) {
                throw new IllegalAccessError("Request class not inferred !!");
            }
        }
    }

}
