package app.service;

import androidx.annotation.O_2;

public interface ServiceBinder {

    /**
     * Registered through ServiceHost.addCallback and dropped through removeCallback.
     */
    public interface ServiceCallback {
        void onRemovedToService();
        void onAddedToService();
    }

    void bindService(@O_2 ServiceHost host);
    void unbindService();
}
