/*
 * Contract for attaching a ContentProviderProvider and later detaching it without naming it again.
 */
package app.provider;

import androidx.annotation.NonNull;

public interface ProviderRegistrar {
	void attachProvider(@NonNull ContentProviderProvider provider);

	void detachProvider();
}
