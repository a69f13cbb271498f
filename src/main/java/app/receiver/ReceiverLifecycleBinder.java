/*
 * Contract for registering a BroadcastReceiver against an androidx Lifecycle and later dropping it
 * through release, which takes no arguments.
 */
package app.receiver;

import android.content.BroadcastReceiver;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

public interface ReceiverLifecycleBinder {
	void registerReceiver(@NonNull BroadcastReceiver receiver, @NonNull Lifecycle lifecycleOwner);

	void release();
}
