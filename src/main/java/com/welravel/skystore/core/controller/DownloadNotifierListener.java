/*
 * Callbacks through which a notifier shows or hides one main notification and secondary
 * notifications keyed by download session id.
 */
package com.welravel.skystore.core.controller;

import android.app.Notification;

public interface DownloadNotifierListener {

    boolean isMainNotificationVisible();

    void showMainNotification(Notification notification);

    void hideMainNotification();

    void showSecondaryNotification(String downloadSessionId, Notification secondaryNotification);

    void hideSecondaryNotification(String downloadSessionId);


}
