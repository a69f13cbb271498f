/*
 * Contract for registering a ContentProvider against an androidx Lifecycle and later undoing it;
 * unregisterProvider takes no arguments.
 */
package app.provider;

import android.content.ContentProvider;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

public interface ProviderLifecycleBinder {
	void registerProvider(@NonNull ContentProvider provider, @NonNull Lifecycle lifecycleOwner);

	void unregisterProvider();
}
