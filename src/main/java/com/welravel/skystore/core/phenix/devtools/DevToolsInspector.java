/*
 * OkHttp interceptor that times each call and tracks the shop id and API version the server
 * reports in response headers. When logging is enabled, it keeps a bounded in-memory history of
 * calls with their request details and decoded gzip bodies. intercept runs on the calling thread,
 * so the history queue and the volatile header fields are shared with threads that read them
 * through the getters, getCallsQueue and clearHistory.
 */
package com.welravel.skystore.core.phenix.devtools;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.GZIPInputStream;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DevToolsInspector implements Interceptor {

    /**
     * Read from the outgoing request and stored as the item's requestId; it is null when the
     * request lacks this header.
     */
    public static final String REQUEST_ID_HEADER = "X-SkyInt-RequestId";
    public static final String CONTENT_ENCODING_HEADER = "Content-Encoding";
    public static final String CONTENT_ENCODING_GZIP = "gzip";

    final String HEADER_SHOP_ID = "X-SM-Shop";
    final String HEADER_VERSION = "X-SM-Version";
    /**
     * History cap used by logCall; trimming happens before each add, so the queue peaks at one
     * more than this.
     */
    final int CALLS_QUEUE_SIZE = 100;

    final boolean logCalls;

    /**
     * Volatile because intercept writes these on network threads while other threads read them
     * through the getters.
     */
    volatile String lastShopId;
    volatile String lastApiVersion;

    public String getShopId() {
        return lastShopId;
    }

    public String getApiVersion() {
        return lastApiVersion;
    }

    final ConcurrentLinkedQueue<DevToolsNetworkItem> callsQueue = new ConcurrentLinkedQueue<>();

    public DevToolsInspector(final boolean logCalls) {
        super();
        this.logCalls = logCalls;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // The timing brackets only chain.proceed, so latency covers the rest of the chain and the
        // network, not the logging below.
        final long startNs = System.nanoTime();
        Response response = chain.proceed(request);
        final long endNs = System.nanoTime();

        updateServerHeaders(response);

        if (logCalls) {
            // Latency is converted from nanoseconds to milliseconds, e.g. 2,500,000 ns becomes
            // 2.5; the error marker defaults to the string false when the header is absent.
            logCall(
                    request.header(REQUEST_ID_HEADER),
                    request.url().toString(),
                    getRequestParams(request),
                    request.headers().toMultimap(),
                    decompressZip(response),
                    response.code(),
                    (endNs - startNs) / 1.0E6d,
                    response.header("Internal-Error-Marker", Boolean.FALSE.toString())
            );
        }

        return response;
    }

    /**
     * Flattens query parameters to one value per name; queryParameter yields the first value, so
     * for ?a=1&a=2 only a=1 is kept.
     */
    private Map<String, String> getRequestParams(Request request) {
        Map<String, String> params = new HashMap<>();
        final HttpUrl url = request.url();
        final Set<String> parameterNames = url.queryParameterNames();
        for (String parameterName : parameterNames) {
            params.put(parameterName, url.queryParameter(parameterName));
        }
        return params;
    }

    /**
     * Returns the gzip body as UTF-8 text, or an empty string when Content-Encoding is not exactly
     * gzip (the check is case-sensitive), so plain bodies are logged as empty.
     */
    private String decompressZip(Response response) throws IOException {
        final Headers headers = response.headers();
        final String contentEncoding = headers.get(CONTENT_ENCODING_HEADER);

        if (contentEncoding != null && contentEncoding.equals(CONTENT_ENCODING_GZIP)) {
            final byte[] buffer = new byte[4096];
            // peekBody buffers a copy of the whole body, leaving the response's own body readable
            // by whoever receives it from intercept.
            final InputStream is = response.peekBody(Long.MAX_VALUE).byteStream();
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                final InputStream zip = new GZIPInputStream(is);
                int n;
                while ((n = zip.read(buffer)) > 0) {
                    baos.write(buffer, 0, n);
                }
                zip.close();
            } catch (IOException e) {
                // An empty or malformed gzip body is logged as empty.
                return "";
            } finally {
                is.close();
            }
            baos.close();
            return new String(baos.toByteArray(), StandardCharsets.UTF_8);
        }
        return "";
    }

    /**
     * Returns the history oldest first as a point-in-time array; if the queue grows between size()
     * and toArray, toArray allocates a larger array itself.
     */
    public DevToolsNetworkItem[] getCallsQueue() {
        DevToolsNetworkItem[] callsQueueArray = new DevToolsNetworkItem[callsQueue.size()];
        callsQueueArray = callsQueue.toArray(callsQueueArray);
        return callsQueueArray;
    }

    public void clearHistory() {
        callsQueue.clear();
    }

    /**
     * A response without a header yields null, which differs from a stored value, so the stored id
     * or version is reset to null.
     */
    private void updateServerHeaders(final Response response) {
        final String newShopId = response.header(HEADER_SHOP_ID);
        if (needUpdate(lastShopId, newShopId)) {
            lastShopId = newShopId;
        }

        final String newApiVersion = response.header(HEADER_VERSION);
        if (needUpdate(lastApiVersion, newApiVersion)) {
            setLastApiVersion(newApiVersion);
        }
    }

    private void logCall(String requestId,
                         String url,
                         Map<String, String> params,
                         Map<String, List<String>> headers,
                         String body,
                         int status,
                         double latency,
                         String wasErrorInjected) {
        // Drops the oldest entries first; e.g. with 101 stored, the loop trims to 100 and the add
        // brings the count back to 101.
        while (callsQueue.size() > CALLS_QUEUE_SIZE) {
            callsQueue.poll();
        }

        // parseBoolean is true only for a case-insensitive true, so any other marker value records
        // false.
        final DevToolsNetworkItem newItem = new DevToolsNetworkItem(
                requestId,
                url,
                params,
                headers,
                body,
                status,
                latency,
                Boolean.parseBoolean(wasErrorInjected)
        );

        callsQueue.add(newItem);
    }

    /**
     * TextUtils.equals treats two nulls as equal, so going from null to null is not an update.
     */
    private boolean needUpdate(final String oldVersion, final String newVersion) {
        return !TextUtils.equals(oldVersion, newVersion);
    }

    public void setLastApiVersion(String lastApiVersion) {
        this.lastApiVersion = lastApiVersion;
    }

    public static class DevToolsNetworkItem {

        public final String requestId;
        public final String url;
        public final Map<String, String> params;
        public final Map<String, List<String>> headers;
        public final String body;
        public final int status;
        public final double latency;
        public final boolean wasErrorInjected;

        public DevToolsNetworkItem(
                String requestId,
                String url,
                Map<String, String> params,
                Map<String, List<String>> headers,
                String body,
                int status,
                double latency,
                boolean wasErrorInjected) {
            super();

            this.requestId = requestId;
            this.url = url;
            this.params = params;
            this.headers = headers;
            this.body = body;
            this.status = status;
            this.latency = latency;
            this.wasErrorInjected = wasErrorInjected;
        }

        @Override
        public String toString() {
            // Latency is printed rounded to whole milliseconds; params and headers are left out of
            // the text.
            return String.format(Locale.getDefault(),
                    "[requestId:%s] [status:%s] [body:%s] [latency:%.0f] [url:%s] ",
                    requestId,
                    status,
                    body,
                    latency,
                    url);
        }
    }
}
