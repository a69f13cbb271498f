// Stand-in for the playout-service client (com.sky.sps), which no registry serves.
package com.sky.sps.client;

import com.sky.sps.errors.SpsError;

/** Answer of one playout-service call: a(error) on failure, c(payload) on success. */
public interface SpsCallback<T> {
    void a(SpsError error);

    void c(T payload);
}
