package com.hdgq.locationlib.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.hdgq.locationlib.constant.Constants;

/**
 * Stand-in for the freight platform's location SDK (not served by any registry): the repeating
 * alarm, at the platform's interval, that wakes the app to report again.
 */
public class AlarmManagerUtils {
    public static final String ACTION_SEND_LOCATION = "com.hdgq.locationlib.SEND_LOCATION";
    public static boolean mIsStart = false;

    public static void startAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ACTION_SEND_LOCATION).setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Constants.SEND_LOCATION_TIME,
                Constants.SEND_LOCATION_TIME, pendingIntent);
        mIsStart = true;
    }
}
