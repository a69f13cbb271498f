package app.service;

import android.app.Service;

import androidx.annotation.O_2;
import androidx.annotation.Q_2;

/**
 * Owner of the Service; callbacks added here are released through removeCallback.
 */
public interface ServiceHost {
    void addCallback(@O_2 ServiceBinder.ServiceCallback callback);
    @Q_2 Object getLifecycle();
    @O_2 Service getService();
    void removeCallback(@O_2 ServiceBinder.ServiceCallback callback);
}
