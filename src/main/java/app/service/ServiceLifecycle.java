/*
 * Callbacks for creation, for attaching to a Service with an optional androidx Lifecycle and a
 * flag, for detaching, and for destruction.
 */
package app.service;

import android.app.Service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

public interface ServiceLifecycle {
    void onCreate();
    void onAttached(@NonNull Service service, @Nullable Lifecycle lifecycle, boolean isAttached);
    void onDestroy();
    void onDetached();
}
