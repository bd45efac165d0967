/*
 * Runs the guard side of a bound pair with LocalService. onCreate makes the binder that onBind
 * hands out. onStartCommand shows this service's notification and binds LocalService; once
 * connected, it calls wakeUp through the partner's binder so the partner shows the same
 * notification. On a disconnect it starts and binds the partner again, and onDestroy releases the
 * binding held in connection.
 */
package com.galvetor.noticekeeplive.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.galvetor.noticekeeplive.GuardAidl;
import com.galvetor.noticekeeplive.KeepLive;
import com.galvetor.noticekeeplive.config.NotificationUtils;
import com.galvetor.noticekeeplive.receiver.NotificationClickReceiver;
import com.galvetor.noticekeeplive.utils.SPUtil;

/**
 * LocalService's guard partner, in its own process: each binds the other, wakes it into the
 * foreground and restarts it when the connection drops, unless all services were closed.
 */
public final class RemoteService extends Service {
    /**
     * Differs from HideForegroundService's id, so their notifications do not replace each other.
     */
    private static final int NOTIFICATION_ID = 13691;
    private MyBilder mBilder;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Nothing is sent before onCreate has made the binder, or while no notification is
                // configured.
                if (mBilder == null || KeepLive.foregroundNotification == null) return;
                GuardAidl.Stub.asInterface(service).wakeUp(KeepLive.foregroundNotification.getTitle(),
                        KeepLive.foregroundNotification.getDescription(),
                        KeepLive.foregroundNotification.getIconRes());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // While the close-all flag is set, the partner is left down and not rebound.
            if (!SPUtil.getInstance(getApplicationContext()).getCloseAllRun()) {
                try {
                    // startService can throw, for example under background start limits from O;
                    // catching the error keeps the rebind below from being skipped.
                    startService(new Intent(RemoteService.this, LocalService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // BIND_ABOVE_CLIENT ranks LocalService above this client when the system chooses
                // what to kill.
                bindService(new Intent(RemoteService.this, LocalService.class), connection, BIND_ABOVE_CLIENT);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (mBilder == null) mBilder = new MyBilder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBilder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (KeepLive.foregroundNotification != null) {
            toForeground(KeepLive.foregroundNotification.getTitle(), KeepLive.foregroundNotification.getDescription(),
                    KeepLive.foregroundNotification.getIconRes());
        }
        try {
            bindService(new Intent(this, LocalService.class), connection, BIND_ABOVE_CLIENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate this service after its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unbindService throws IllegalArgumentException when connection is not bound, for
            // example if the bind in onStartCommand failed.
            unbindService(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toForeground(String title, String description, int iconRes) {
        Intent clickIntent = new Intent(getApplicationContext(), NotificationClickReceiver.class);
        clickIntent.setAction(NotificationClickReceiver.CLICK_NOTIFICATION);
        startForeground(NOTIFICATION_ID, NotificationUtils.createNotification(this, title, description, iconRes, clickIntent));
    }

    private final class MyBilder extends GuardAidl.Stub {
        @Override
        public void wakeUp(String title, String discription, int iconRes) {
            toForeground(title, discription, iconRes);
        }
    }
}
