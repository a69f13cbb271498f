/*
 * Contract for a blocking GET that fetches a URL and returns the decoded result.
 */
package com.welravel.skystore.core.model.request.sync;

import java.util.concurrent.ExecutionException;

public interface SyncRequester<T> {
    T get(String url, boolean retrieveCacheData) throws InterruptedException, ExecutionException;
}
