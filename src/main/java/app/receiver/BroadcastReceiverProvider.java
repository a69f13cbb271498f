/*
 * Interface for objects that hand out a non-null Android BroadcastReceiver on request.
 */
package app.receiver;

import android.content.BroadcastReceiver;

import androidx.annotation.NonNull;

public interface BroadcastReceiverProvider {
	@NonNull
	BroadcastReceiver getReceiver();
}
