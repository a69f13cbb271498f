/*
 * Contract for binding to a ServiceHost and unbinding, with a callback for being added to or
 * removed from a service.
 */
package app.service;

import androidx.annotation.NonNull;

public interface ServiceBinder {

    public interface ServiceCallback {
        void onRemovedToService();
        void onAddedToService();
    }

    void bindService(@NonNull ServiceHost host);
    void unbindService();
}
