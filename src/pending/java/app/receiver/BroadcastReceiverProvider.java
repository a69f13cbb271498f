package app.receiver;

import android.content.BroadcastReceiver;

import androidx.annotation.O_2;

public interface BroadcastReceiverProvider {
	/**
	 * Supplies the receiver passed to startReceiver. The annotation marks the result the same way
	 * as other parameters.
	 */
	@O_2
	BroadcastReceiver getReceiver();
}
