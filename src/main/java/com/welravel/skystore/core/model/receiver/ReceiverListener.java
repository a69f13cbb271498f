/*
 * Callback that gets each broadcast along with the BroadcastReceiver that delivered it, and the
 * type is marked deprecated. NO_OP drops every broadcast and is the listener receivers hold before
 * setListener is called and after disable.
 */
package com.welravel.skystore.core.model.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@Deprecated
public interface ReceiverListener {
    ReceiverListener NO_OP = new ReceiverListener() {
        @Override
        public void onReceive(Context context, Intent intent, BroadcastReceiver broadcastReceiver) {
        }
    };

    void onReceive(Context context, Intent intent, BroadcastReceiver broadcastReceiver);
}
