/*
 * Holds a Function0 callback for use as an SpsStreamPositionReader; the callback is set once at
 * construction and exposed as a public final field.
 */
package com.sky.core.player.sdk.ovpService;

import com.sky.sps.api.heartbeat.SpsStreamPositionReader;

import kotlin.jvm.functions.Function0;

public final class OvpStreamPositionReader implements SpsStreamPositionReader {
    public final Function0 callback;

    public OvpStreamPositionReader(Function0 callback) {
        this.callback = callback;
    }
}
