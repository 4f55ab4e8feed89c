package com.sybenia.gesturelock.Service;

import android.service.notification.StatusBarNotification;

/**
 * Gives the lock screen the active notifications of the connected notification listener.
 */
public class NotificationAccess {
    static DLS__NotificationService service;

    public static StatusBarNotification[] getActiveNotifications() {
        // Null while no service is set, so callers must handle a null array.
        return service == null ? null : service.getActiveNotifications();
    }
}
