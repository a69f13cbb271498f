// Stand-in: the base request of the app's modified Volley, in place of the served Volley 1.2.1's
// Request (stubs' classes come first on the class path). Written from its callers: the app's requests
// and handlers, and what the served RequestQueue, NetworkDispatcher, ExecutorDelivery, BasicNetwork,
// JsonRequest and RequestFuture, this folder's CacheDispatcher and toolbox.OkHttpStack call on it.
// The modified Volley's members: setShouldReturnCache (false: the cache dispatcher delivers no cached
// answer, and the network's answer is still stored) and setPriority.
package com.android.volley;

import java.util.Collections;
import java.util.Map;

public abstract class Request<T> implements Comparable<Request<T>> {

    /** The HTTP methods, under the numbers the served Volley classes were compiled with. */
    public interface Method {
        int DEPRECATED_GET_OR_POST = -1;
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;
    }

    /** Queued requests of a higher priority are taken first. */
    public enum Priority {LOW, NORMAL}

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy();
    private Priority priority = Priority.NORMAL;
    private Object tag;
    private int sequence;
    private RequestQueue queue;
    private Cache.Entry cacheEntry;
    private volatile boolean shouldReturnCache = true;
    private volatile boolean canceled;
    private volatile boolean delivered;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /** A GET answer is cached under its URL, which the app looks up (Cache.contains, remove). */
    public String getCacheKey() {
        return method == Method.GET ? url : method + ":" + url;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /** No body unless a subclass gives one. */
    public byte[] getBody() throws AuthFailureError {
        return null;
    }

    public String getBodyContentType() {
        return "application/octet-stream";
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** What RequestQueue.cancelAll(tag) matches. */
    public Object getTag() {
        return tag;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public final int getTimeoutMs() {
        return retryPolicy.getCurrentTimeout();
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setShouldReturnCache(boolean shouldReturnCache) {
        this.shouldReturnCache = shouldReturnCache;
    }

    public boolean shouldReturnCache() {
        return shouldReturnCache;
    }

    /** Every answer may be stored: the app's cache strategies give an entry, or none. */
    public final boolean shouldCache() {
        return true;
    }

    public final boolean shouldRetryServerErrors() {
        return false;
    }

    public final boolean shouldRetryConnectionErrors() {
        return false;
    }

    public Request<?> setRequestQueue(RequestQueue queue) {
        this.queue = queue;
        return this;
    }

    /** The queue numbers its requests in the order they are added. */
    public final Request<?> setSequence(int sequence) {
        this.sequence = sequence;
        return this;
    }

    /** The cached answer the network revalidates (its ETag, its data on a 304). */
    public Cache.Entry getCacheEntry() {
        return cacheEntry;
    }

    void setCacheEntry(Cache.Entry cacheEntry) {
        this.cacheEntry = cacheEntry;
    }

    /** No traffic-stats tag is set on the network thread. */
    public int getTrafficStatsTag() {
        return 0;
    }

    /** The served classes mark each step of a request; this stand-in keeps no trail of them. */
    public void addMarker(String marker) {
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void markDelivered() {
        delivered = true;
    }

    public boolean hasHadResponseDelivered() {
        return delivered;
    }

    /** Ends the request in its queue, which tells the queue's finished listeners. */
    void finish(String reason) {
        if (queue != null) {
            queue.finish(this);
        }
    }

    void sendEvent(int event) {
        if (queue != null) {
            queue.sendRequestEvent(this, event);
        }
    }

    /**
     * The network dispatcher reports here whether its answer could serve other requests waiting for
     * the same key; CacheDispatcher keeps no such waiting requests, so there is nothing to hand on.
     */
    void notifyListenerResponseReceived(Response<?> response) {
    }

    void notifyListenerResponseNotUsable() {
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected VolleyError parseNetworkError(VolleyError error) {
        return error;
    }

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    /** Higher priority first; at equal priority, the order in which they were added. */
    @Override
    public int compareTo(Request<T> other) {
        int byPriority = other.priority.compareTo(priority);
        return byPriority != 0 ? byPriority : Integer.compare(sequence, other.sequence);
    }
}
