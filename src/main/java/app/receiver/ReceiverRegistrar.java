/*
 * Contract for starting a receiver from a BroadcastReceiverProvider and stopping it without naming
 * it again.
 */
package app.receiver;

import androidx.annotation.NonNull;

public interface ReceiverRegistrar {
	void startReceiver(@NonNull BroadcastReceiverProvider provider);

	void stopReceiver();
}
