/*
 * Interface for objects that hand out a non-null Android ContentProvider on request.
 */
package app.provider;

import android.content.ContentProvider;

import androidx.annotation.NonNull;

public interface ContentProviderProvider {
	@NonNull
	ContentProvider getProvider();
}
