/*
 * Receives notification-click broadcasts for two actions. CLICK_NOTIFICATION is forwarded to the
 * click listener held by KeepLive.foregroundNotification, if one is set. The message action reads
 * title, message, notificationData and date extras, then checks whether a process named after this
 * app's package is running. If it is, the extras are sent to an activity resolved from the stored
 * URL scheme; if not, the app's launcher intent is started.
 */
package com.galvetor.noticekeeplive.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.galvetor.noticekeeplive.KeepLive;
import com.galvetor.noticekeeplive.utils.SPUtil;

import java.util.List;

/**
 * 通知栏点击广播接收器
 */
public final class NotificationClickReceiver extends BroadcastReceiver {
    public static final String CLICK_NOTIFICATION = "CLICK_NOTIFICATION";
    public static final String CLICK_NOTIFICATION_MESSAGE = "CLICLK_NOTIFICATION_MESSAGE";
    private String packName="com.example.app";
    private String packNameTest="com.apicloud.pkg.sdk";
    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction() is dereferenced directly, so a broadcast with no action throws
        // NullPointerException.
        if (intent.getAction().equals(CLICK_NOTIFICATION)) {
            if (KeepLive.foregroundNotification != null && KeepLive.foregroundNotification.getForegroundNotificationClickListener() != null) {
                KeepLive.foregroundNotification.getForegroundNotificationClickListener().foregroundNotificationClick(context, intent);
            }
        } else if (intent.getAction().equals(CLICK_NOTIFICATION_MESSAGE)) {
            String title=intent.getExtras().getString("title");
            String message= intent.getExtras().getString("message");
            String notificationData= intent.getExtras().getString("notificationData");
            String date=intent.getExtras().getString("date");
            // This local shadows the field and holds the receiving context's own package name, or
            // null if the lookup failed.
            String packName=getAppName(context);
            Log.e("包名",packName);
            if(isAppAlive(context, packName)){
                String sendDate="?&title="+title+"&message="+message+"&notificationData="+notificationData+"&date="+date;
                Log.e("UrlSchema",SPUtil.getInstance(context).getUrlSchema()+"://");
                String apiCloudUrl =SPUtil.getInstance(context).getUrlSchema()+"://";
                Uri uri = Uri.parse(apiCloudUrl + sendDate);
                Intent yintent = new Intent(Intent.ACTION_VIEW, uri);
                // Resolving first lets the code skip startActivity when no activity handles the
                // URI, avoiding ActivityNotFoundException.
                List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(yintent, 0);
                // NEW_TASK is needed because a receiver's context is not an Activity.
                yintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                yintent.putExtra("title",title);
                yintent.putExtra("message",message);
                yintent.putExtra("notificationData",notificationData);
                yintent.putExtra("date",date);
                boolean appExist = false;
                if (!resolves.isEmpty()) {
                    appExist = true;
                }
                if (appExist) {
                    Log.e("test","key");
                    context.startActivity(yintent);
                } else {
                    Log.e("test","bukey");
                }
                Log.e("test","存活");
            }else{
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity, and the next line would then throw.
                Intent LaunchIntent=context.getPackageManager().getLaunchIntentForPackage(packName);
                LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(LaunchIntent);
                Log.e("test","不存活");
            }
        }
    }

    /**
     * 判断App是否存活
     *
     * @param context     上下文对象
     * @param processName 需要判断的App进程名
     */
    public static boolean isAppAlive(Context context, String processName) {
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();

        // Matches only on an exact process name, so a process named other than the package, such
        // as one with a ":suffix", is not counted.
        for (int i = 0; i < processInfos.size(); i++) {
            if (processInfos.get(i).processName.equals(processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取应用的包名
     */
    public static String getAppName(Context context) {
        // Returns null when the package lookup throws; the exception is only printed.
        String pkName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            pkName = packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkName;
    }
}
