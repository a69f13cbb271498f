package app.provider;

import androidx.annotation.O_2;

/**
 * Attaches a provider supplied by a ContentProviderProvider. detachProvider takes no argument.
 */
public interface ProviderRegistrar {
	void attachProvider(@O_2 ContentProviderProvider provider);

	void detachProvider();
}
