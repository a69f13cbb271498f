/*
 * Contract for a blocking POST that sends a body to a URL and returns the decoded result.
 */
package com.welravel.skystore.core.model.request.sync;

import java.util.concurrent.ExecutionException;

public interface SyncPostRequester<U, T> {
    T post(U body, String url, boolean shouldReturnCache) throws InterruptedException, ExecutionException;
}
