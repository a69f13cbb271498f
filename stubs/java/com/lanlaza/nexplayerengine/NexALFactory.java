// Stand-in for the NexPlayer engine's audio/video layer factory (com.lanlaza.nexplayerengine): the engine is not rebuilt,
// so there is no audio/video layer to set up.
package com.lanlaza.nexplayerengine;

import android.content.Context;

public class NexALFactory {
    private boolean mInitialized;

    public boolean init(Context context, String deviceModel, String deviceName, int logLevel, int colorDepth) {
        mInitialized = true;
        return mInitialized;
    }

    public void release() {
        mInitialized = false;
    }
}
