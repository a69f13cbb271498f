package app.service;

import android.app.Service;

import androidx.annotation.O_2;
import androidx.annotation.Q_2;
import androidx.lifecycle.w_2;

/**
 * Hooks a hosted component receives as its Android Service is created, attached, detached and
 * destroyed.
 */
public interface ServiceLifecycle {
    void onCreate();
    void onAttached(@O_2 Service service, @Q_2 w_2 lifecycle, boolean isAttached);
    void onDestroy();
    void onDetached();
}
