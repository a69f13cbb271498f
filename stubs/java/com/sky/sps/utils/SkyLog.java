// Stand-in for the playout-service client (com.sky.sps), which no registry serves.
package com.sky.sps.utils;

/** The log the client writes to. */
public interface SkyLog {
    void d(String tag, String message);

    void w(String tag, String message);
}
