package app.receiver;

import androidx.annotation.O_2;

/**
 * Pairs starting and stopping with a receiver supplied by a provider. stopReceiver takes no
 * argument.
 */
public interface ReceiverRegistrar {
	void startReceiver(@O_2 BroadcastReceiverProvider provider);

	void stopReceiver();
}
