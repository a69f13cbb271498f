// Stand-in for the playout-service client (com.sky.sps), which no registry serves.
package com.sky.sps.client;

/** Told of each heartbeat the service refuses, with the error code it gave. */
public interface SpsHeartbeatCallback {
    void a(String errorCode);
}
