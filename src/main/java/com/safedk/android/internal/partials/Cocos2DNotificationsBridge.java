/*
 * Cancels all notifications through the given NotificationManager only when NotificationsBridge
 * reports "org.coco2dx" enabled; otherwise the call only logs.
 */
package com.safedk.android.internal.partials;

import android.app.NotificationManager;

import com.safedk.android.utils.Logger;

public class Cocos2DNotificationsBridge {

    public static void notificationManagerCancelAll(NotificationManager n) {
        Logger.d("Cocos2DNotifications|SafeDK: Partial-Notifications> Lcom/safedk/android/internal/partials/Cocos2DNotificationsBridge;->notificationManagerCancelAll(Landroid/app/NotificationManager;)V");

        if (NotificationsBridge.isNotificationsEnabled("org.coco2dx")) {
            n.cancelAll();
        }
    }
}
