/*
 * Wraps a dynamically registered BroadcastReceiver behind the Receiver interface. setListener
 * stores the listener and registers for the filter given at construction, and disable swaps in a
 * no-op listener and unregisters. Each broadcast goes to whichever listener is current, together
 * with the inner receiver.
 */
package com.welravel.skystore.core.model.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welravel.skystore.support.util.Log;

public class DownloadDeletedReceiver implements Receiver {

    private final IntentFilter filter;
    private final Context context;
    private ReceiverListener listener = ReceiverListener.NO_OP;

    public DownloadDeletedReceiver(Context context, IntentFilter filter) {
        this.filter = filter;
        this.context = context;
    }

    @Override
    public void disable() {
        // The listener is reset before unregistering, so a broadcast that reaches the inner
        // receiver afterwards is dropped.
        listener = ReceiverListener.NO_OP;
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.w(getClass().getSimpleName(), "Disable failed");
        }
    }

    /**
     * Reads the listener field at delivery time, so replacing the listener redirects the
     * broadcasts that follow.
     */
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            listener.onReceive(context, intent, this);
        }
    };

    @Override
    public void setListener(ReceiverListener listener) {
        this.listener = listener;
        // Registration happens here rather than in the constructor, so nothing is received until a
        // listener is set.
        context.registerReceiver(receiver, filter);
    }
}
