/*
 * Builds one ongoing notification per call; from O it first registers channel CHANNEL_ID, named
 * after the title, at low importance, since a notification on O and later must name an existing
 * channel.
 */
package com.galvetor.noticekeeplive.config;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Builds the keep-alive notification; tapping it broadcasts the given click intent.
 */
public class NotificationUtils {
    public static final String CHANNEL_ID = "keep_live";

    public static Notification createNotification(Context context, String title, String text, int iconRes, Intent clickIntent) {
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent for
        // equal click intents, updating its extras; FLAG_IMMUTABLE is required when targeting
        // Android 12 or later.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // setOngoing(true) keeps the user from swiping the notification away.
        return builder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(iconRes)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
    }
}
