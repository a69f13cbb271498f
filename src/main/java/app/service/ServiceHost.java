/*
 * Host side of binding: exposes its Service and an optional lifecycle object, and takes
 * ServiceBinder callbacks to add and remove.
 */
package app.service;

import android.app.Service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ServiceHost {
    void addCallback(@NonNull ServiceBinder.ServiceCallback callback);
    @Nullable Object getLifecycle();
    @NonNull Service getService();
    void removeCallback(@NonNull ServiceBinder.ServiceCallback callback);
}
