package app.provider;

import android.content.ContentProvider;

import androidx.annotation.O_2;
import androidx.lifecycle.w_2;

public interface ProviderLifecycleBinder {
	/**
	 * Binds a provider to the lifecycle owner passed with it. unregisterProvider takes no
	 * argument.
	 */
	void registerProvider(@O_2 ContentProvider provider, @O_2 w_2 lifecycleOwner);

	void unregisterProvider();
}
