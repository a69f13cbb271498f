// Stand-in for the playout-service client (com.sky.sps), which no registry serves.
package com.sky.sps.api.heartbeat;

/** A reader of the stream position that the heartbeat reports. */
public interface SpsStreamPositionReader {
}
