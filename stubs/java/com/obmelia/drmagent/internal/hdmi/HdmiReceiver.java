// Stand-in for the DRM agent library's HdmiReceiver, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.hdmi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hears the HDMI and wireless display broadcasts; the output state is the native layer's, which this stand-in leaves alone. */
public final class HdmiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
