package app.receiver;

import android.content.BroadcastReceiver;

import androidx.annotation.O_2;
import androidx.lifecycle.w_2;

public interface ReceiverLifecycleBinder {
	/**
	 * Binds a receiver to the lifecycle owner passed with it. release takes no argument.
	 */
	void registerReceiver(@O_2 BroadcastReceiver receiver, @O_2 w_2 lifecycleOwner);

	void release();
}
