package app.provider;

import android.content.ContentProvider;

import androidx.annotation.O_2;

public interface ContentProviderProvider {
	/**
	 * Supplies the provider passed to attachProvider, marked the same way as other parameters.
	 */
	@O_2
	ContentProvider getProvider();
}
