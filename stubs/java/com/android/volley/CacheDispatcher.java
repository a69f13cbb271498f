// Stand-in: the cache thread of the app's modified Volley, in place of the served Volley 1.2.1's
// CacheDispatcher (stubs' classes come first on the class path), which the served RequestQueue
// creates, starts and quits. A request is answered from the cache while its entry is fresh, unless it
// skips cached answers (Request.setShouldReturnCache(false)); otherwise it goes to the network with the
// stored entry, for revalidation, and the network dispatcher stores the new answer either way.
package com.android.volley;

import java.util.concurrent.BlockingQueue;

public class CacheDispatcher extends Thread {

    private final BlockingQueue<Request<?>> cacheQueue;
    private final BlockingQueue<Request<?>> networkQueue;
    private final Cache cache;
    private final ResponseDelivery delivery;
    private volatile boolean quit;

    public CacheDispatcher(BlockingQueue<Request<?>> cacheQueue, BlockingQueue<Request<?>> networkQueue,
                           Cache cache, ResponseDelivery delivery) {
        this.cacheQueue = cacheQueue;
        this.networkQueue = networkQueue;
        this.cache = cache;
        this.delivery = delivery;
    }

    public void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        cache.initialize();
        while (!quit) {
            try {
                dispatch(cacheQueue.take());
            } catch (InterruptedException e) {
                // quit() interrupts the wait; any other interruption goes on waiting
            }
        }
    }

    private void dispatch(Request<?> request) throws InterruptedException {
        if (request.isCanceled()) {
            request.finish("canceled before the cache");
            return;
        }
        Cache.Entry entry = cache.get(request.getCacheKey());
        if (entry != null && !entry.isExpired() && request.shouldReturnCache()) {
            Response<?> response = request.parseNetworkResponse(new NetworkResponse(entry.data, entry.responseHeaders));
            if (response.isSuccess()) {
                delivery.postResponse(request, response);
                return;
            }
            entry = null;
        }
        request.setCacheEntry(entry);
        networkQueue.put(request);
    }
}
