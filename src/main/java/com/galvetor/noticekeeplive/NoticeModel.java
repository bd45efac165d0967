/*
 * Bridges JavaScript calls from a web view to native work. It stores the caller's settings and
 * shipping notes in SPUtil preferences, then broadcasts actions that only this app's own package
 * receives. It also starts foreground keep-alive work through KeepLive, stops three services by
 * name, and reports battery-optimization and service state back through success callbacks. Static
 * fields hold the most recently built module and the latest isRunning caller, and moduleContext
 * keeps the last initSdk, start or stop caller.
 */
package com.galvetor.noticekeeplive;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.galvetor.noticekeeplive.config.ForegroundNotification;
import com.galvetor.noticekeeplive.config.ForegroundNotificationClickListener;
import com.galvetor.noticekeeplive.config.KeepLiveService;
import com.galvetor.noticekeeplive.receiver.NotificationClickReceiver;
import com.galvetor.noticekeeplive.utils.SPUtil;
import com.galvetor.noticekeeplive.utils.TelephonyManager;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeModel extends UZModule {
    /**
     * Overwritten by each jsmethod_initSdk, jsmethod_start or jsmethod_stop call; no success
     * callback is sent to that caller at the time it is stored.
     */
    public UZModuleContext moduleContext;
    /**
     * Set in the constructor, so getInstance returns the most recently built module, or null
     * before any is built.
     */
    private static NoticeModel instance;

    /**
     * Static, so it is shared by all instances and replaced on every jsmethod_isRunning call.
     */
    public static UZModuleContext jsonContext;//查询服务状态时的上下文
    /**
     * Null until initLocation runs; each later call destroys the previous client before replacing
     * it.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    ForegroundNotification foregroundNotification;


    public NoticeModel(UZWebView webView) {
        super(webView);
        instance = this;


    }


    /**
     * The flag is stored before the broadcast, so a receiver reading preferences already sees
     * true; setPackage keeps delivery inside this app.
     */
    private void startLocation() {
        SPUtil.getInstance(context()).setLocationStates(true);
        Intent intent = new Intent();
        intent.setAction("com.galvetor.keep.startlocation");
        intent.setPackage(context().getPackageName());
        context().sendBroadcast(intent);

    }

    /**
     * Same order as startLocation: it stores false, then sends the stop action to this package
     * only.
     */
    private void stopLocation() {
        SPUtil.getInstance(context()).setLocationStates(false);
        Intent intent = new Intent();
        intent.setAction("com.galvetor.keep.stoplocation");
        intent.setPackage(context().getPackageName());
        context().sendBroadcast(intent);
    }


    public static NoticeModel getInstance() {
        return instance;
    }

    // 声明定位回调监听器
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A null result is ignored. Error code 0 shows longitude then latitude in a toast and
            // the log; any other code shows only a failure toast.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    Toast.makeText(context(), amapLocation.getLongitude() + "weodi:" + amapLocation.getLatitude(), Toast.LENGTH_SHORT).show();
                    Log.e("开始定位", amapLocation.getLongitude() + "weodi:" + amapLocation.getLatitude());
                } else {
                    Toast.makeText(context(), "定位失败", Toast.LENGTH_SHORT).show();

                }
            }

        }
    };

    String resultCode = "";
    String resultMessage = "";

    /**
     * Destroying the old client first stops repeated jsmethod_initSdk calls from leaving several
     * clients with the listener attached.
     */
    private void initLocation() {
        //初始化client
        if (locationClient != null) locationClient.onDestroy();
        locationClient = new AMapLocationClient(getContext().getApplicationContext());


        // 设置定位参数
        locationOption = getDefaultOption();
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);


    }


    /**
     * 默认的定位参数
     *
     */
    private AMapLocationClientOption getDefaultOption() {
        // Continuous high-accuracy fixes every 2000 ms, with address lookup and a 30000 ms network
        // timeout. setLocationProtocol is static, so it sets the protocol for every client in the
        // process, not only this option.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(false);//设置不使用gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        mOption.setInterval(2000);//设置定位间隔为2秒
        mOption.setNeedAddress(true);//设置返回逆地理地址信息
        mOption.setOnceLocation(false);//设置为持续定位
        mOption.setOnceLocationLatest(false);//设置不等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议为HTTP
        mOption.setSensorEnable(false);//设置不使用传感器
        mOption.setWifiScan(true); //设置开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置使用缓存定位
        return mOption;
    }

    //是否已忽略电池优化
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean isIgnoringBatteryOptimizations() {
        // Stays false if the power service is unavailable, so the caller is told "not whitelisted"
        // instead of the method failing.
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) context().getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(context().getPackageName());
        }
        return isIgnoring;
    }

    /**
     * The result code is always 0; the whitelist state appears only as text in resultMessage, as
     * "白名单：true" or "白名单：false".
     */
    @SuppressLint("NewApi")
    public void jsmethod_isBai(UZModuleContext uzModuleContext) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resultCode", 0);
            jsonObject.put("resultMessage", "白名单：" + isIgnoringBatteryOptimizations());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzModuleContext.success(jsonObject, false);
    }

    /**
     * Sends nothing back to the JavaScript caller; its only effect is opening the settings pages
     * picked by the TelephonyManager checks.
     */
    public void jsmethod_setBai(UZModuleContext uzModuleContext) {
        // These checks are not exclusive: every vendor check that matches opens its own settings
        // page. A page that is not on the phone is only printed, as in requestIgnoreBatteryOptimizations.
        if (TelephonyManager.isHuawei()) {
            // If the startup manager list is missing, the boot-start page is tried next; if both
            // fail, only the second failure is printed.
            try {
                showActivity("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            } catch (Exception e) {
                try {
                    showActivity("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        if (TelephonyManager.isLeTV()) {
            try {
                showActivity("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TelephonyManager.isMeizu()) {
            try {
                showActivity("com.meizu.safe");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each package is tried in turn until one launches; a failure falls through to the next,
        // and only the last one is printed.
        if (TelephonyManager.isOPPO()) {
            try {
                showActivity("com.coloros.phonemanager");
            } catch (Exception e) {
                try {
                    showActivity("com.oppo.safe");
                } catch (Exception e1) {
                    try {
                        showActivity("com.coloros.oppoguardelf");
                    } catch (Exception e2) {
                        try {
                            showActivity("com.coloros.safecenter");
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                }
            }
        }
        // The China-region device manager is tried first, then the general package.
        if (TelephonyManager.isSamsung()) {
            try {
                showActivity("com.samsung.android.sm_cn");
            } catch (Exception e) {
                try {
                    showActivity("com.samsung.android.sm");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        if (TelephonyManager.isSmartisan()) {
            try {
                showActivity("com.smartisanos.security");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TelephonyManager.isVIVO()) {
            try {
                showActivity("com.iqoo.secure");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TelephonyManager.isXiaomi()) {
            try {
                showActivity("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TelephonyManager.isRedmi()) {
            try {
                showActivity("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showActivity(@NonNull String packageName) {
        // Opens the package's launcher entry rather than a specific settings screen. A package that
        // is not installed throws, as a missing settings screen does, so the next one is tried.
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(packageName);
        // Turning the null into ActivityNotFoundException is what lets the OPPO and Samsung chains
        // catch it and try their next package.
        if (intent == null) throw new ActivityNotFoundException("No launcher entry for " + packageName);
        startActivity(intent);
    }

    /**
     * Targets an explicit component; if that activity does not exist, startActivity throws and the
     * caller's fallback runs. NEW_TASK opens the screen in its own task.
     */
    private void showActivity(@NonNull String packageName, @NonNull String activityDir) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, activityDir));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /*
     * 添加到白名单内,调用dialog
     *
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestIgnoreBatteryOptimizations() {

        // The "package:" URI names this app, so the system dialog asks about this app only; any
        // failure is printed and not reported.
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + context().getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //结束定位
    public void jsmethod_stopLocation(UZModuleContext uzModuleContext) {

        // Replies with no callback; the caller cannot tell whether a receiver handled the stop.
        stopLocation();


    }

    //开始定位
    public void jsmethod_getLocation(final UZModuleContext uzModuleContext) {


        // Does not touch locationClient; it only sets the preference flag and broadcasts the start
        // action.
        startLocation();

    }

    //WEB传入key
    public void jsmethod_initInterface(final UZModuleContext uzModuleContext) {
        // The key is only logged; it is neither saved nor returned.
        String key = uzModuleContext.optString("key");

        Log.e("Navi", key);


    }

    //WEB初始化IOT应用信息
    public void jsmethod_initSdk(final UZModuleContext uzModuleContext) {

        // The client is rebuilt first. The four values are then saved before the init broadcast,
        // so a receiver reading preferences finds them already stored.
        initLocation();

        String appId = uzModuleContext.optString("appId");
        String appSecurity = uzModuleContext.optString("appSecurity");
        String enterpriseSenderCode = uzModuleContext.optString("enterpriseSenderCode");
        String environment = uzModuleContext.optString("environment");
        SPUtil.getInstance(context()).setAppid(appId);
        SPUtil.getInstance(context()).setappSecurity(appSecurity);
        SPUtil.getInstance(context()).setenterpriseSenderCode(enterpriseSenderCode);
        SPUtil.getInstance(context()).setenvironment(environment);

        Intent intent = new Intent();
        intent.setAction("com.galvetor.keep.init");
        intent.setPackage(context().getPackageName());
        context().sendBroadcast(intent);
        moduleContext = uzModuleContext;

    }

    //WEB初始化应用URL
    public void jsmethod_inputUrl(final UZModuleContext uzModuleContext) {

        // The driver telephone is stored as the user id, and the url is stored under the ONSTART
        // key.
        String drivertel = uzModuleContext.optString("drivertel");
        String url = uzModuleContext.optString("url");
        SPUtil.getInstance(context()).setUserId(drivertel);
        SPUtil.getInstance(context()).setUrl("ONSTART", url);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resultCode", 0);
            jsonObject.put("resultMessage", "url传入成功");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzModuleContext.success(jsonObject, false);

    }


    public void jsmethod_start(final UZModuleContext uzModuleContext) {

        // The same parameter is read twice: as an array for the loop, and as raw text that is
        // saved and broadcast unchanged. Receivers therefore get the JSON string, not the parsed
        // entities.
        final JSONArray shippingNoteInfosJ = uzModuleContext.optJSONArray("shippingNoteInfos");
        final String values = uzModuleContext.optString("shippingNoteInfos");
        // Saved before the null check, so the text is stored even when it is not an array and
        // nothing is broadcast.
        SPUtil.getInstance(context()).setstart(values);

        if (shippingNoteInfosJ != null) {
            ShippingNoteInfo[] shippingNoteInfos = new ShippingNoteInfo[shippingNoteInfosJ.length()];
            for (int i = 0; i < shippingNoteInfosJ.length(); i++) {
                // An element missing any of the four fields throws here and leaves a null slot;
                // the loop prints the trace and continues with the next element.
                try {
                    JSONObject dates = shippingNoteInfosJ.getJSONObject(i);
                    ShippingNoteInfo entity = new ShippingNoteInfo();
                    entity.setShippingNoteNumber(dates.getString("shippingNoteNumber"));
                    entity.setSerialNumber(dates.getString("serialNumber"));
                    entity.setStartCountrySubdivisionCode(dates.getString("startCountrySubdivisionCode"));
                    entity.setEndCountrySubdivisionCode(dates.getString("endCountrySubdivisionCode"));
                    shippingNoteInfos[i] = entity;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent();
            intent.putExtra("values", values);
            intent.setAction("com.galvetor.keep.start");
            intent.setPackage(context().getPackageName());
            context().sendBroadcast(intent);

            // Recorded only when the array parsed, and only after the broadcast has gone out.
            SPUtil.getInstance(context()).setIsStart(values, true);

            moduleContext = uzModuleContext;


        }
    }


    /**
     * Same steps as jsmethod_start, but with setEnd, the stop action and setIsStop.
     */
    public void jsmethod_stop(final UZModuleContext uzModuleContext) {

        final JSONArray shippingNoteInfosJ = uzModuleContext.optJSONArray("shippingNoteInfos");
        final String values = uzModuleContext.optString("shippingNoteInfos");
        SPUtil.getInstance(context()).setEnd(values);

        if (shippingNoteInfosJ != null) {
            ShippingNoteInfo[] shippingNoteInfos = new ShippingNoteInfo[shippingNoteInfosJ.length()];
            for (int i = 0; i < shippingNoteInfosJ.length(); i++) {
                try {
                    JSONObject dates = shippingNoteInfosJ.getJSONObject(i);
                    ShippingNoteInfo entity = new ShippingNoteInfo();
                    entity.setShippingNoteNumber(dates.getString("shippingNoteNumber"));
                    entity.setSerialNumber(dates.getString("serialNumber"));
                    entity.setStartCountrySubdivisionCode(dates.getString("startCountrySubdivisionCode"));
                    entity.setEndCountrySubdivisionCode(dates.getString("endCountrySubdivisionCode"));
                    shippingNoteInfos[i] = entity;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent();
            intent.putExtra("values", values);
            intent.setAction("com.galvetor.keep.stop");
            intent.setPackage(context().getPackageName());
            context().sendBroadcast(intent);

            SPUtil.getInstance(context()).setIsStop(values, true);

            moduleContext = uzModuleContext;


        }
    }


    //开启服务
    public void jsmethod_startKeepLiveService(UZModuleContext uzModuleContext) {
        // Title and text are saved first and then read back from preferences, so the notification
        // shows the stored values.
        String title = uzModuleContext.optString("keeptitle");
        String txt = uzModuleContext.optString("keepinfo");
        SPUtil.getInstance(context()).setKeepTitle(title);
        SPUtil.getInstance(context()).setKeepContent(txt);


        ForegroundNotification foregroundNotification = new ForegroundNotification(SPUtil.getInstance(context()).getKeepTitle(), SPUtil.getInstance(context()).getKeepContent(), R.drawable.shape_blue,
                new ForegroundNotificationClickListener() {
                    @Override
                    public void foregroundNotificationClick(Context context, Intent intent) {
                    }
                });
        // Both flags are set before startWork, undoing the CloseAllRun flag that
        // jsmethod_stopAllService sets.
        KeepLive.RunMode status = KeepLive.RunMode.ROGUE;
        SPUtil.getInstance(getContext()).setCurrentRun(true);
        SPUtil.getInstance(getContext()).setCloseAllRun(false);
        // The JavaScript caller gets no callback here; onWorking and onStop only write to the log.
        KeepLive.startWork(getContext(), status,
                foregroundNotification, new KeepLiveService() {
                    @Override
                    public void onWorking() {
                        Log.e("xuan", "onWorking: ");
                    }

                    @Override
                    public void onStop() {
                        Log.e("xuan", "onStop: ");
                    }
                });
    }

    //关闭服务
    public void jsmethod_stopAllService(UZModuleContext uzModuleContext) {
        // Set before the three services are stopped; jsmethod_startKeepLiveService clears it
        // again.
        SPUtil.getInstance(getContext()).setCloseAllRun(true);
        close("com.galvetor.noticekeeplive.service.JobHandlerService");
        close("com.galvetor.noticekeeplive.service.RemoteService");
        close("com.galvetor.noticekeeplive.service.LocalService");

        // This reply uses code/msg keys, unlike the resultCode/resultMessage keys used by the
        // other replies.
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", 0);
            ret.put("msg", "关闭服务");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        uzModuleContext.success(ret, false);


    }

    /**
     * The service name is used as an intent action, limited to the package that getAppName
     * returns; stopService acts only if a service in that package answers the action.
     */
    private void close(String name) {
        Intent intent1 = new Intent(name);
        intent1.setPackage(NotificationClickReceiver.getAppName(getContext()));
        Log.e("当前包", NotificationClickReceiver.getAppName(getContext()));
        getContext().stopService(intent1);
    }

    private boolean isAppForeground(Context context) {
        // Stays false when the process list is null. Only a process whose name equals the package
        // name is counted, so other processes of the app never match.
        boolean isForeground = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
        if (runningAppProcessInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
                if (processInfo.processName.equals(context.getPackageName()) && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isForeground = true;
                    break;
                }
            }
        }
        return isForeground;
    }


    //服务是否运行
    public void jsmethod_isRunning(UZModuleContext uzModuleContext) {
        // Stored before replying, so jsonContext always points at the latest isRunning caller.
        jsonContext = uzModuleContext;

        // Only LocalService is checked; RemoteService and JobHandlerService do not affect the
        // result.
        boolean isRun = isServiceRunning(getContext(), "com.galvetor.noticekeeplive.service.LocalService") ;
        JSONObject ret = new JSONObject();
        try {
            ret.put("isRun", isRun);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzModuleContext.success(ret, false);

    }

    /**
     * 判断service是否正在运行
     */
    private boolean isServiceRunning(Context ctx, String className) {
        // Compares class names only. The loop keeps going after a match, so the result is true if
        // any running service has that class name.
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> servicesList = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo si : servicesList) {
            if (className.equals(si.service.getClassName())) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    private void closeService(Context ctx, String className) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> servicesList = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo si : servicesList) {
            if (className.equals(si.service.getClassName())) {

            }
        }

    }

}
