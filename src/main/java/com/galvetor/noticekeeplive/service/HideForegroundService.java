/*
 * Shows the keep-alive notification if KeepLive.foregroundNotification is set, then after two
 * seconds drops it and stops itself; with no notification configured it only waits and stops.
 */
package com.galvetor.noticekeeplive.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.galvetor.noticekeeplive.KeepLive;
import com.galvetor.noticekeeplive.config.NotificationUtils;
import com.galvetor.noticekeeplive.receiver.NotificationClickReceiver;

/**
 * Below SDK 25: takes the foreground with LocalService's notification id, then stops, which takes
 * that notification away while LocalService stays in the foreground.
 */
public final class HideForegroundService extends Service {
    /**
     * Package-private, so the other services in this package can read it.
     */
    static final int NOTIFICATION_ID = 13687;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (KeepLive.foregroundNotification != null) {
            Intent clickIntent = new Intent(getApplicationContext(), NotificationClickReceiver.class);
            clickIntent.setAction(NotificationClickReceiver.CLICK_NOTIFICATION);
            startForeground(NOTIFICATION_ID, NotificationUtils.createNotification(this,
                    KeepLive.foregroundNotification.getTitle(),
                    KeepLive.foregroundNotification.getDescription(),
                    KeepLive.foregroundNotification.getIconRes(), clickIntent));
        }
        // new Handler() takes the calling thread's looper, here the main thread that runs
        // onStartCommand; 2000 ms later stopForeground(true) removes the notification and the
        // service stops itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopForeground(true);
                stopSelf();
            }
        }, 2000);
        // START_NOT_STICKY: if the process is killed, the system does not recreate this service.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
