/*
 * A sticky Android service keeps the process alive and drives periodic location reporting for
 * shipping notes. onStartCommand starts a silent looping MediaPlayer that screen-state broadcasts
 * switch on and off, registers receivers for location and waybill commands, may promote the
 * service to the foreground, and binds RemoteService; when that binding drops, the service
 * restarts and rebinds it. On runhandler, message 1 initialises the location SDK from credentials
 * held in SPUtil, and message 2 then calls setUpDateStart every reLoadTime milliseconds to fetch
 * waybills and report them through operationStatus. operationStatus takes one location fix, posts
 * it to the weight-1 endpoints and, after a start-type success, to the other endpoints, then adds
 * or removes waybill entries in per-URL SharedPreferences. Outcomes go into the shared resultCode
 * and resultMessage fields and, for broadcast-triggered calls, back through the module context.
 */
package com.galvetor.noticekeeplive.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.bcprov.AESOperator;
import com.galvetor.noticekeeplive.bcprov.SM2Utils;
import com.hdgq.locationlib.bcprov.Util;
import com.hdgq.locationlib.business.ParameterVerificationUtils;
import com.hdgq.locationlib.constant.Constants;
import com.hdgq.locationlib.constant.ErrorMessage;
import com.hdgq.locationlib.entity.EncryptionResponse;
import com.hdgq.locationlib.entity.SendLocationInfo;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.http.ApiPathManager;
import com.hdgq.locationlib.http.HttpManager;
import com.hdgq.locationlib.http.callback.JsonCallBack;
import com.hdgq.locationlib.http.model.ServerResponse;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.util.AlarmManagerUtils;
import com.hdgq.locationlib.util.RootUtil;
import com.hdgq.locationlib.util.SharedPreferencesUtils;
import com.galvetor.noticekeeplive.GuardAidl;
import com.galvetor.noticekeeplive.KeepLive;
import com.galvetor.noticekeeplive.Manifest;
import com.galvetor.noticekeeplive.NoticeModel;
import com.galvetor.noticekeeplive.R;
import com.galvetor.noticekeeplive.config.NotificationUtils;
import com.galvetor.noticekeeplive.receiver.NotificationClickReceiver;
import com.galvetor.noticekeeplive.receiver.OnepxReceiver;
import com.galvetor.noticekeeplive.utils.LocationListener;
import com.galvetor.noticekeeplive.utils.LocationUtils;
import com.galvetor.noticekeeplive.utils.OnGetLocationResultListener;
import com.galvetor.noticekeeplive.utils.SPUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs in the app's own process, binds to RemoteService, and returns MyBilder to anyone who binds
 * here.
 */
public class LocalService extends Service {
    /**
     * Created once in onCreate and returned from onBind; onServiceConnected does nothing until
     * this is non-null.
     */
    private MyBilder mBilder;
    /**
     * Receives the system screen on and off broadcasts; onStartCommand unregisters it before
     * registering it again, so repeated starts do not stack registrations.
     */
    private OnepxReceiver mOnepxReceiver;

    /**
     * Created on the first onStartCommand only, set to zero volume, and replayed on completion
     * while the screen is off; released and set to null in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Main-thread handler used only for the 5000 ms delayed replay in non-ROGUE mode; onDestroy
     * clears all of its callbacks.
     */
    private Handler handler;
    /**
     * True means the screen is on and the completion listener must not restart playback; onCreate
     * seeds it and ScreenStateReceiver flips it.
     */
    private boolean isPause = true;//初始为屏幕是亮屏状态

    private int tiemFlag = 10;

    /**
     * Delay in milliseconds between message-2 uploads; 5*60*1000 = 300000 ms, or 5 minutes, until
     * initSendInfo replaces it with the server-supplied time.
     */
    private long reLoadTime = 5*60*1000;
    /**
     * Listens for the custom _ACTION_SCREEN_ON/_ACTION_SCREEN_OFF broadcasts that
     * onServiceDisconnected sends, and toggles playback.
     */
    private ScreenStateReceiver screenStateReceiver;

    /**
     * Connection to RemoteService; it is bound in onStartCommand and bound again from
     * onServiceDisconnected, so the two services keep watch on each other.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Both are needed before the notification fields can be read; when KeepLive has no
                // foreground notification configured, the remote side is not sent a wakeUp call.
                if (mBilder == null || KeepLive.foregroundNotification == null) return;
                GuardAidl guardAidl = GuardAidl.Stub.asInterface(service);
                // Hands the foreground notification's title, description and icon resource to the
                // bound service through the AIDL wakeUp call; a RemoteException is only printed.
                guardAidl.wakeUp(KeepLive.foregroundNotification.getTitle(),
                        KeepLive.foregroundNotification.getDescription(),
                        KeepLive.foregroundNotification.getIconRes());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The close-all flag in SPUtil turns off recovery: when it is set, a lost
            // RemoteService is neither restarted nor rebound.
            if(!SPUtil.getInstance(getApplicationContext()).getCloseAllRun()){
                Intent remoteService = new Intent(LocalService.this, RemoteService.class);
                try
                {
                    // A failure to start the remote service is printed, and the bind below is
                    // still attempted.
                    startService(remoteService);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                Intent intent = new Intent(LocalService.this,RemoteService.class);
                // BIND_ABOVE_CLIENT asks the system to rank the bound service above this client
                // when it decides what to kill.
                bindService(intent,connection,BIND_ABOVE_CLIENT);
                PowerManager pm = (PowerManager) LocalService.this.getSystemService(Context.POWER_SERVICE);
                // The current screen state is turned into one of the custom actions, so
                // ScreenStateReceiver resyncs isPause and playback after recovery.
                boolean isScreenOn = pm.isScreenOn();
                if(isScreenOn){
                    // These custom action strings must match the ones ScreenStateReceiver is
                    // registered for in onStartCommand.
                    LocalService.this.sendBroadcast(new Intent("_ACTION_SCREEN_ON"));
                }else{
                    LocalService.this.sendBroadcast(new Intent("_ACTION_SCREEN_OFF"));
                }
            }

        }

    };


    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("zx", "onCreate: localService");
        // The guard keeps a single binder for the life of the service instance.
        if (mBilder == null) mBilder = new MyBilder();

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Seeds isPause from the real screen state: screen on gives isPause true, so the
        // completion listener will not loop playback until the screen goes off.
        isPause = pm.isScreenOn();//获取初始的屏幕状态
        if (handler == null) {
            // The no-argument Handler takes the looper of the calling thread; onCreate runs on the
            // main thread, so delayed replays run there.
            handler = new Handler();

        }

    }
    /**
     * Appends one line of text to a log file and creates the file first if it is missing; IO
     * failures are only printed.
     */
    private void appendLogs( String text)
    {
        // The path has no leading slash, so java.io.File resolves it relative to the process
        // working directory.
        File logFile = new File("sdcard/LoopReLoadlog.txt");
        if (!logFile.exists())
        {
            try
            {
                logFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        try
        {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            // Closing the BufferedWriter flushes the buffered text to the file.
            buf.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the driver's current waybills from the stored ONSTART URL and reports each one as a
     * start (type 0) through startByService; it does nothing unless both the URL and the user id
     * are non-empty.
     */
    public void setUpDateStart(){
        if(!SPUtil.getInstance(getApplicationContext()).getUrl("ONSTART").equals("") &&
                !SPUtil.getInstance(getApplicationContext()).getUserId().equals("") ){
            // GET request with the user id sent as drivertel; the application context is the OkGo
            // tag, so requests can be cancelled by that tag.
            OkGo.<String>get(SPUtil.getInstance(getApplicationContext()).getUrl("ONSTART"))
                    .tag(getApplicationContext())
                    .params("drivertel",SPUtil.getInstance(getApplicationContext()).getUserId()   )
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            //onSuccess回调被调用的时候，表示请求成功。
                            String result= response.body().toString();
                            Log.e("result",result);
                            try{
                                if(result !=null && !result.equals("")){
                                    JSONObject object =new JSONObject(result);
                                    // Only status 0 is processed; a body shaped like
                                    // {"status":0,"data":{"pageContent":[...]}} reaches the loop,
                                    // and any other status just logs "0".
                                    if(object.getInt("status") == 0){
                                        if(object.has("data")){
                                            JSONObject object1 =object.getJSONObject("data");
                                            if(object1.has("pageContent")){
                                                JSONArray array =object1.getJSONArray("pageContent");
                                                if(array.length()>0){
                                                    Log.e("---","3");
                                                    // The array is sized to the JSON length; parsed
                                                    // counts how many entries were built, so failed
                                                    // entries leave no gaps.
                                                    ShippingNoteInfo[] shippingNoteInfos =new ShippingNoteInfo[array.length()];
                                                    int parsed = 0;
                                                    for(int i=0;i<array.length();i++){
                                                        // Each entry has its own try, so an entry missing
                                                        // shippingNoteNumber or serialNumber throws a
                                                        // JSONException and is skipped without stopping the
                                                        // others.
                                                        try{
                                                            Log.e("---","4");
                                                            JSONObject dates = array.getJSONObject(i);
                                                            ShippingNoteInfo entity =new ShippingNoteInfo();
                                                            entity.setShippingNoteNumber(dates.getString("shippingNoteNumber"));
                                                            entity.setSerialNumber(dates.getString("serialNumber"));
                                                            // isNull is true for a missing key as well as a JSON
                                                            // null, and both become an empty string;
                                                            // operationStatus then rejects the whole batch with
                                                            // 100007 or 100008.
                                                            if(!dates.isNull("loadingPlaceCode")){
                                                                entity.setStartCountrySubdivisionCode(dates.getString("loadingPlaceCode"));
                                                            }else{
                                                                entity.setStartCountrySubdivisionCode("");
                                                            }
                                                            if(!dates.isNull("unloadingPlaceCode")){
                                                                entity.setEndCountrySubdivisionCode(dates.getString("unloadingPlaceCode"));
                                                            }else{
                                                                entity.setEndCountrySubdivisionCode("");
                                                            }
                                                            shippingNoteInfos[parsed++] =entity;

                                                        }catch (JSONException e){
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    // Trims the array to the built entries; with three
                                                    // entries where the middle one fails, parsed is 2
                                                    // and the array keeps entries 0 and 2.
                                                    shippingNoteInfos = Arrays.copyOf(shippingNoteInfos, parsed);
                                                    // An empty result, where every entry failed or
                                                    // pageContent was empty, skips the upload.
                                                    if(shippingNoteInfos != null && shippingNoteInfos.length >0){
                                                        startByService(getApplicationContext(), shippingNoteInfos, new OnResultListener() {
                                                            @Override
                                                            public void onSuccess() {
                                                                // The outcome only goes into the shared result
                                                                // fields and the log; this path sends nothing back
                                                                // to a module context.
                                                                resultCode = "200";
                                                                resultMessage ="开始回调数据成功";
                                                                JSONObject jsonObject = new JSONObject();
                                                                try {
                                                                    jsonObject.put("resultCode",resultCode);
                                                                    jsonObject.put("resultMessage",resultMessage);
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                Log.e("start_response:",resultCode+" date:"+resultMessage);
                                                            }

                                                            @Override
                                                            public void onFailure(String errorCode, String errorMessage) {
                                                                resultCode = errorCode;
                                                                resultMessage = errorMessage;

                                                                JSONObject jsonObject = new JSONObject();
                                                                try {
                                                                    jsonObject.put("resultCode",resultCode);
                                                                    jsonObject.put("resultMessage",resultMessage);
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }

                                                                Log.e("start_response:",resultCode+" date:"+resultMessage);
                                                            }
                                                        });
                                                    }

                                                }
                                            }
                                        }
                                    }else{
                                        Log.e("---","0");
                                    }
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }



                        }
                    });
        }
    }
    /**
     * Initialises LocationOpenApi with the stored app id, security value, sender code and
     * environment, and records the callback result in the shared fields.
     */
    private void initSdk(){
        LocationOpenApi.init(NoticeModel.getInstance().context(), SPUtil.getInstance(getApplicationContext()).getAppid(),
                SPUtil.getInstance(getApplicationContext()).getappSecurity(),
                SPUtil.getInstance(getApplicationContext()).getenterpriseSenderCode(),
                SPUtil.getInstance(getApplicationContext()).getenvironment(), new OnResultListener() {
                    @Override
                    public void onSuccess() {
                        // Success and failure only update resultCode and resultMessage; the
                        // JSONObject is built locally and goes nowhere else.
                        resultCode = "200";
                        resultMessage ="初始化回调数据成功";
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("resultCode",resultCode);
                            jsonObject.put("resultMessage",resultMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        resultCode = errorCode;
                        resultMessage = errorMessage;

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("resultCode",resultCode);
                            jsonObject.put("resultMessage",resultMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Checks the device and the four stored credentials, publishes the credentials, initialises
     * location, then fetches the send-node configuration; the listener hears the final result.
     */
    private void initSdkByService(OnResultListener onResultListener){
        // On a rooted device only a toast is shown and the listener is not called, so a caller
        // waiting on it, such as runhandler, gets no callback.
        if (RootUtil.isDeviceRooted()) {
            Toast.makeText(getApplication(),"不能使用已ROOT过的手机",Toast.LENGTH_SHORT).show();
        } else {
            // The four checks run in order (app id 100001, security 100002, sender code 100003,
            // environment 100005), and the next step runs only while each check returns true; the
            // error code and the listener are passed into each check.
            if (ParameterVerificationUtils.verificationIsEmpty(getApplicationContext(), SPUtil.getInstance(getApplicationContext()).getAppid(), "100001", onResultListener)) {
                if (ParameterVerificationUtils.verificationIsEmpty(getApplicationContext(), SPUtil.getInstance(getApplicationContext()).getappSecurity(), "100002", onResultListener)) {
                    if (ParameterVerificationUtils.verificationIsEmpty(getApplicationContext(), SPUtil.getInstance(getApplicationContext()).getenterpriseSenderCode(), "100003", onResultListener)) {
                        if (ParameterVerificationUtils.verificationIsEmpty(getApplicationContext(),  SPUtil.getInstance(getApplicationContext()).getenvironment(), "100005", onResultListener)) {
                            // Copies the credentials into static Constants fields that are shared
                            // across the whole process.
                            Constants.APPID = SPUtil.getInstance(getApplicationContext()).getAppid();
                            Constants.APPSECURITY = SPUtil.getInstance(getApplicationContext()).getappSecurity();
                            Constants.ENTERPRISE_SENDER_CODE = SPUtil.getInstance(getApplicationContext()).getenterpriseSenderCode();
                            Constants.ENVIRONMENT =SPUtil.getInstance(getApplicationContext()).getenvironment();
                            // LocationUtils is initialised before initSendInfo, so later
                            // getLocation calls in operationStatus have a client.
                            LocationUtils.init(getApplicationContext(), LocationListener.getInstance());
                            // The listener reports success only after the send-node URLs and
                            // interval have been fetched and decrypted.
                            initSendInfo(getApplicationContext(),onResultListener);
                        }
                    }
                }
            }
        }
    }
    /**
     * Type 0 makes operationStatus save the returned waybills and start the shared alarm.
     */
    public void startByService(@NonNull final Context context, ShippingNoteInfo[] shippingNoteNumbers, @NonNull final OnResultListener listener) {
        operationStatus(0, context, shippingNoteNumbers, listener);
    }

    /**
     * Type 1 makes operationStatus delete the returned waybills from the per-URL cache.
     */
    public void stopByService(@NonNull final Context context,  ShippingNoteInfo[] shippingNoteNumbers,  @NonNull final OnResultListener listener) {
        operationStatus(1, context, shippingNoteNumbers, listener);
    }
    /**
     * 获取发送节点信息
     */
    private void initSendInfo(final Context context, final OnResultListener listener) {
        // The reply carries an SM2-encrypted key and AES-ECB-encrypted content; the key is
        // recovered with the private key from Constants.KEYMAP, and then the content is decrypted
        // into SendLocationInfo.
        HttpManager.initSendInfo(new JsonCallBack() {
            @SuppressLint("WrongConstant")
            @Override
            public void onSuccess(Response<ServerResponse> response) {
                // A reply with no body is reported as the generic 999999 failure.
                if (response.body() == null) {
                    listener.onFailure("999999", ErrorMessage.getErrorMessage(context, "999999"));
                    return;
                }
                ServerResponse serverResponse = response.body();
                // A reply counts as usable only when code is 0 and data holds non-empty JSON;
                // otherwise the server's own code and msg are passed on.
                if (serverResponse.code != 0 || serverResponse.data == null || TextUtils.isEmpty(serverResponse.data.toJSONString())) {
                    listener.onFailure(String.valueOf(serverResponse.code), serverResponse.msg);
                    return;
                }
                EncryptionResponse encryptionResponse = JSON.parseObject(serverResponse.data.toJSONString(), EncryptionResponse.class);
                try {
                    // The private key is stored as hex and turned into bytes before SM2
                    // decryption.
                    byte[] privateKey = Util.hexToByte(Constants.KEYMAP.get("private_key_name"));
                    // The decrypted bytes become the string used as the AES key for the content.
                    String keyStr = new String(SM2Utils.decrypt132(privateKey, Util.hexToByte(encryptionResponse.getEncryptedCode())));
                    String resultJson = AESOperator.getInstance().decryptECB(encryptionResponse.getEncryptedContent(), keyStr);
                    SendLocationInfo sendLocationInfo = JSON.parseObject(resultJson, SendLocationInfo.class);
                    // Replaces the process-wide endpoint list that operationStatus and
                    // sendSecondaryServer read.
                    ApiPathManager.URL_INFO_BEANS = (ArrayList<SendLocationInfo.UrlInfoBean>) sendLocationInfo.getUrlInfoList();
                    Constants.SEND_LOCATION_TIME = sendLocationInfo.getTime();
                    //获取回调间隔数据
                    reLoadTime =sendLocationInfo.getTime();
                    Log.e("update","time:"+sendLocationInfo.getTime());
                    for(int i=0;i<ApiPathManager.URL_INFO_BEANS.size();i++){
                        Log.e("update","url:"+ApiPathManager.URL_INFO_BEANS.get(i).getUrl());
                    }
                    listener.onSuccess();

                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure("999999", ErrorMessage.getErrorMessage(context, "999999"));
                }
            }

            @Override
            @SuppressLint("WrongConstant")
            public void onError(Response<ServerResponse> response) {
                // Runs the base JsonCallBack error handling before reporting the generic 999999
                // failure.
                super.onError(response);
                listener.onFailure("999999", ErrorMessage.getErrorMessage(context, "999999"));
            }
        });
    }

    /**
     * Validates the waybills, takes one location fix, sends it to every endpoint, and updates the
     * local cache according to locationType: 0 and 4 save, 1 and 3 delete, and any other type only
     * calls onSuccess.
     */
    @SuppressLint("WrongConstant")
    private void operationStatus(final int locationType, @NonNull final Context context, final ShippingNoteInfo[] shippingNoteNumbers, @NonNull final OnResultListener listener) {
        // A null or empty array fails at once with 100006, before any location request.
        if (shippingNoteNumbers == null || shippingNoteNumbers.length <= 0) {
            listener.onFailure("100006", ErrorMessage.getErrorMessage(context, "100006"));
            return;
        }
        /**
         * 遍历判断始发地、目的地是否为空
         */
        for (int i = 0; i < shippingNoteNumbers.length; i++) {
            ShippingNoteInfo shippingNoteInfo = shippingNoteNumbers[i];
            if (TextUtils.isEmpty(shippingNoteInfo.getStartCountrySubdivisionCode())) {
                listener.onFailure("100007", ErrorMessage.getErrorMessage(context, "100007"));
                return;
            } else if (TextUtils.isEmpty(shippingNoteInfo.getEndCountrySubdivisionCode())) {
                listener.onFailure("100008", ErrorMessage.getErrorMessage(context, "100008"));
                return;
            }

        }
        // All sending happens inside this callback, so nothing is posted until a fix or a location
        // error arrives.
        LocationUtils.getLocation(false, new OnGetLocationResultListener() {
            @Override
            public void onGetLocationSuccess(AMapLocation aMapLocation) {
                //权重不为1的url，在主节点发送成功后再发送
                ArrayList<SendLocationInfo.UrlInfoBean> reUrlInfoBeans = new ArrayList<SendLocationInfo.UrlInfoBean>();
                for (int i =0;i<ApiPathManager.URL_INFO_BEANS.size();i++){
                    if(ApiPathManager.URL_INFO_BEANS.get(i).getWeight() == 1){

                    }else{
                        reUrlInfoBeans.add(ApiPathManager.URL_INFO_BEANS.get(i));
                    }
                }
                // One timestamp is taken for the whole round, so every endpoint receives the same
                // location time.
                final long locationTime = System.currentTimeMillis();
                for (int i = 0; i < ApiPathManager.URL_INFO_BEANS.size(); i++) {
                    // The loop index is copied into a final local so the callback can look up its
                    // own endpoint URL.
                    final int optemp =i;
                    // Each weight-1 endpoint is sent independently and calls the listener once, so
                    // two primary endpoints give two callbacks, and none at all means the listener
                    // never fires.
                    if (ApiPathManager.URL_INFO_BEANS.get(i).getWeight() == 1) {

                        HttpManager.sendLocationInfo(context,
                                ApiPathManager.URL_INFO_BEANS.get(i).getUrl(),
                                ApiPathManager.URL_INFO_BEANS.get(i).getPublicKey(),
                                Arrays.asList(shippingNoteNumbers),
                                locationType,
                                aMapLocation.getLongitude(),
                                aMapLocation.getLatitude(),
                                aMapLocation.getAdCode(),
                                locationTime,
                                aMapLocation.getAddress(),
                                "",
                                new JsonCallBack() {
                                    @Override
                                    public void onSuccess(Response<ServerResponse> response) {
                                        if (response.body() == null) {
                                            listener.onFailure("999999", ErrorMessage.getErrorMessage(context, "999999"));
                                            return;
                                        }
                                        ServerResponse serverResponse = response.body();
                                        if (serverResponse.code != 0 || serverResponse.data == null || TextUtils.isEmpty(serverResponse.data.toJSONString())) {
                                            listener.onFailure(String.valueOf(serverResponse.code), serverResponse.msg);
                                            return;
                                        }
                                        // The primary reply is decrypted the same way as in
                                        // initSendInfo, with the SM2-recovered key and AES-ECB,
                                        // into the list of affected waybills.
                                        EncryptionResponse encryptionResponse = JSON.parseObject(serverResponse.data.toJSONString(), EncryptionResponse.class);
                                        try {
                                            byte[] privateKey = Util.hexToByte(Constants.KEYMAP.get("private_key_name"));
                                            String keyStr = new String(SM2Utils.decrypt132(privateKey, Util.hexToByte(encryptionResponse.getEncryptedCode())));
                                            String resultJson = AESOperator.getInstance().decryptECB(encryptionResponse.getEncryptedContent(), keyStr);
                                            final ArrayList<ShippingNoteInfo> mShippingNoteInfoList = (ArrayList<ShippingNoteInfo>) JSON.parseArray(resultJson, ShippingNoteInfo.class);
                                            switch (locationType) {
                                                case 0:
                                                case 4:
                                                    // The cache is keyed by this endpoint's URL, so each
                                                    // endpoint keeps its own stored waybill list.
                                                    saveShippingNoteInfo(context, mShippingNoteInfoList, ApiPathManager.URL_INFO_BEANS.get(optemp).getUrl());
                                                    // AlarmManagerUtils.mIsStart keeps the alarm from
                                                    // being started a second time.
                                                    if (!AlarmManagerUtils.mIsStart) {
                                                        AlarmManagerUtils.startAlarm(context);
                                                    }
                                                    //处理非原始回调链接
                                                    sendSecondaryServer(locationTime,aMapLocation,reUrlInfoBeans,locationType,context,shippingNoteNumbers);

                                                    break;
                                                case 1:
                                                case 3:
                                                    deleteShippingNoteInfo(context, mShippingNoteInfoList, ApiPathManager.URL_INFO_BEANS.get(optemp).getUrl());
                                                    break;
                                            }
                                            // Success is reported only after the local cache has
                                            // been updated, and also for types the switch does not
                                            // handle.
                                            listener.onSuccess();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            listener.onFailure("999999", ErrorMessage.getErrorMessage(context, "999999"));
                                        }
                                    }

                                    @Override
                                    public void onError(Response<ServerResponse> response) {
                                        super.onError(response);
                                        listener.onFailure("999999", ErrorMessage.getErrorMessage(context, "999999"));
                                    }
                                });
                    }
                }
            }

            @Override
            public void onFailure(final String errorMsg, final String errorCode) {
                // The location callback supplies the message first and the code second; the
                // arguments are swapped here to match the listener's code-then-message order.
                listener.onFailure(errorCode, errorMsg);
            }
        });
    }
    /**
     * 次url发送方法
     * @param locationTime 定位时间戳
     * @param aMapLocation 定位点
     * @param reUrlInfoBeans 经处理的url数据
     * @param locationType 操作类型
     * @param context 上下文
     * @param shippingNoteNumbers 订单数据
     */
    private void sendSecondaryServer(long locationTime,AMapLocation aMapLocation,ArrayList<SendLocationInfo.UrlInfoBean> reUrlInfoBeans,int locationType,@NonNull final Context context,ShippingNoteInfo[] shippingNoteNumbers){
        // Sends the same report to each secondary endpoint; results are never passed to a
        // listener, and failures are only printed or dropped.
        for (int i  =0 ;i<reUrlInfoBeans.size();i++){
            // Final copy of the index so the callback can find this endpoint's URL.
            final int sendtemp = i;
            HttpManager.sendLocationInfo(context, reUrlInfoBeans.get(i).getUrl(),
                    reUrlInfoBeans.get(i).getPublicKey(),
                    Arrays.asList(shippingNoteNumbers),
                    locationType,
                    aMapLocation.getLongitude(),
                    aMapLocation.getLatitude(),
                    aMapLocation.getAdCode(),
                    locationTime,
                    aMapLocation.getAddress(),
                    "",
                    new JsonCallBack() {
                        @Override
                        public void onSuccess(Response<ServerResponse> response) {
                            if (response.body() != null){
                                ServerResponse serverResponse = response.body();
                                // The same acceptance rule as the primary path, checked
                                // positively: code 0 and non-empty data.
                                if (serverResponse.code == 0 && serverResponse.data != null && !TextUtils.isEmpty(serverResponse.data.toJSONString())) {
                                    EncryptionResponse encryptionResponse = JSON.parseObject(serverResponse.data.toJSONString(), EncryptionResponse.class);
                                    try {
                                        byte[] privateKey = Util.hexToByte(Constants.KEYMAP.get("private_key_name"));
                                        String keyStr = new String(SM2Utils.decrypt132(privateKey, Util.hexToByte(encryptionResponse.getEncryptedCode())));
                                        String resultJson = AESOperator.getInstance().decryptECB(encryptionResponse.getEncryptedContent(), keyStr);
                                        final ArrayList<ShippingNoteInfo> mShippingNoteInfoList = (ArrayList<ShippingNoteInfo>) JSON.parseArray(resultJson, ShippingNoteInfo.class);
                                        switch (locationType) {
                                            case 0:
                                            case 4:
                                                // Secondary endpoints update their own cache only
                                                // for types 0 and 4; a stop type leaves secondary
                                                // caches untouched.
                                                saveShippingNoteInfo(context, mShippingNoteInfoList, reUrlInfoBeans.get(sendtemp).getUrl());
                                                break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }

                        @Override
                        public void onError(Response<ServerResponse> response) {
                            // Errors go only to the base JsonCallBack handling.
                            super.onError(response);
                        }
                    });
        }
    }

    /**
     * 缓存运单信息
     *
     * @param context
     * @param mShippingNoteInfoList
     */
    private void saveShippingNoteInfo(Context context, ArrayList<ShippingNoteInfo> mShippingNoteInfoList, String url) {
        // The SharedPreferences file name is the URL with every ':' and '/' removed plus
        // "ShippingNoteInfo"; for example "x:y/z" gives "xyzShippingNoteInfo".
        String shardPreferencesName = url.replace(":", "").replaceAll("/", "") + "ShippingNoteInfo";
        // The whole cache is one JSON array string under a single key, read back with an empty
        // string as the default.
        String saveSharedJson = (String) SharedPreferencesUtils.getParam(context, shardPreferencesName, Constants.SHARED_PREFERENCES_LOCATION_INFO_KEY, "");
        if (!TextUtils.isEmpty(saveSharedJson)) {
            // Merges by shippingNoteNumber: new entries are appended only when no stored entry has
            // the same number, so stored [A,B] plus new [B,C] gives [A,B,C].
            ArrayList<ShippingNoteInfo> sharedShippingNoteInfos = (ArrayList<ShippingNoteInfo>) JSON.parseArray(saveSharedJson, ShippingNoteInfo.class);
            // The additions go to a copy, so the list being searched stays the original stored
            // one; duplicates inside the new list itself are not checked against each other.
            ArrayList<ShippingNoteInfo> jsonList = (ArrayList<ShippingNoteInfo>) sharedShippingNoteInfos.clone();
            for (int i = 0; i < mShippingNoteInfoList.size(); i++) {
                boolean isHas = false;
                for (int j = 0; j < sharedShippingNoteInfos.size(); j++) {
                    if (mShippingNoteInfoList.get(i).getShippingNoteNumber().equals(sharedShippingNoteInfos.get(j).getShippingNoteNumber())) {
                        if (mShippingNoteInfoList.get(i).getShippingNoteNumber().equals(sharedShippingNoteInfos.get(j).getShippingNoteNumber())) {
                            isHas = true;
                        }
                    }
                }
                if (!isHas) {
                    jsonList.add(mShippingNoteInfoList.get(i));
                }
            }
            SharedPreferencesUtils.setParam(context, shardPreferencesName, Constants.SHARED_PREFERENCES_LOCATION_INFO_KEY, JSON.toJSONString(jsonList));
        } else {
            // With nothing stored yet, the new list is written as it is.
            SharedPreferencesUtils.setParam(context, shardPreferencesName, Constants.SHARED_PREFERENCES_LOCATION_INFO_KEY, JSON.toJSONString(mShippingNoteInfoList));
        }
    }

    /**
     * 删除运单信息
     *
     * @param context
     * @param mDeleteShippingNoteInfoList
     */
    private void deleteShippingNoteInfo(Context context, ArrayList<ShippingNoteInfo> mDeleteShippingNoteInfoList, String url) {
        // Uses the same URL-derived file name as saveShippingNoteInfo, so both methods touch the
        // same cache.
        String shardPreferencesName = url.replace(":", "").replaceAll("/", "") + "ShippingNoteInfo";
        String saveSharedJson = (String) SharedPreferencesUtils.getParam(context, shardPreferencesName, Constants.SHARED_PREFERENCES_LOCATION_INFO_KEY, "");
        // When nothing is stored, nothing is written.
        if (!TextUtils.isEmpty(saveSharedJson)) {
            ArrayList<ShippingNoteInfo> sharedShippingNoteInfos = (ArrayList<ShippingNoteInfo>) JSON.parseArray(saveSharedJson, ShippingNoteInfo.class);
            ArrayList<ShippingNoteInfo> deleteShippingNoteInfoList = new ArrayList<>();
            for (ShippingNoteInfo shippingNoteInfo : mDeleteShippingNoteInfoList) {
                // Collects every stored entry whose shippingNoteNumber matches any entry to
                // delete; several stored copies of one number are all collected.
                for (int i = sharedShippingNoteInfos.size() - 1; i >= 0; i--) {
                    if (shippingNoteInfo.getShippingNoteNumber().equals(sharedShippingNoteInfos.get(i).getShippingNoteNumber())) {
                        if (shippingNoteInfo.getShippingNoteNumber().equals(sharedShippingNoteInfos.get(i).getShippingNoteNumber())) {
                            deleteShippingNoteInfoList.add(sharedShippingNoteInfos.get(i));
                        }
                    }
                }
            }
            // The collected objects are the same instances as those in sharedShippingNoteInfos, so
            // removeAll's equals comparison matches them.
            sharedShippingNoteInfos.removeAll(deleteShippingNoteInfoList);
            SharedPreferencesUtils.setParam(context, shardPreferencesName, Constants.SHARED_PREFERENCES_LOCATION_INFO_KEY, JSON.toJSONString(sharedShippingNoteInfos));
        }
    }


    /**
     * Shared by all result callbacks in this service; each callback overwrites them, so they hold
     * the most recent outcome.
     */
    String resultCode = "200";
    String resultMessage = "初始化回调数据成功";

    /**
     * Reads the waybill JSON array stored by the module, builds ShippingNoteInfo objects from it,
     * and reports them as a start; both outcomes go back through uzModuleContext.success and
     * differ only by resultCode.
     */
    private void start(){
        if(!SPUtil.getInstance(getApplicationContext()).getstart().equals("")){
            // Uses fastjson here, unlike the org.json parsing in setUpDateStart; a null parse
            // result skips the call.
            com.alibaba.fastjson.JSONArray shippingNoteInfosJ = com.alibaba.fastjson.JSONArray.parseArray(SPUtil.getInstance(getApplicationContext()).getstart());
            if(shippingNoteInfosJ != null){
                ShippingNoteInfo[] shippingNoteInfos =new ShippingNoteInfo[shippingNoteInfosJ.size()];
                for(int i = 0; i < shippingNoteInfosJ.size(); i++){
                    com.alibaba.fastjson.JSONObject dates = shippingNoteInfosJ.getJSONObject(i);
                    ShippingNoteInfo entity =new ShippingNoteInfo();
                    entity.setShippingNoteNumber(dates.getString("shippingNoteNumber"));
                    entity.setSerialNumber(dates.getString("serialNumber"));
                    // The stored form uses startCountrySubdivisionCode/endCountrySubdivisionCode
                    // keys; a missing key gives null, which operationStatus rejects with 100007 or
                    // 100008.
                    entity.setStartCountrySubdivisionCode(dates.getString("startCountrySubdivisionCode"));
                    entity.setEndCountrySubdivisionCode(dates.getString("endCountrySubdivisionCode"));
                    shippingNoteInfos[i] =entity;
                }
                Log.e("start:"," start: ----");
                startByService(getApplicationContext(), shippingNoteInfos, new OnResultListener() {
                    @Override
                    public void onSuccess() {
                        resultCode = "200";
                        resultMessage ="开始回调数据成功";
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("resultCode",resultCode);
                            jsonObject.put("resultMessage",resultMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // uzModuleContext is set by KeepReceiver before start() runs; when it is
                        // null, the result is only logged.
                        if(uzModuleContext != null){
                            uzModuleContext.success(jsonObject, false);
                        }
                        Log.e("start_response:",resultCode+" date:"+resultMessage);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        resultCode = errorCode;
                        resultMessage = errorMessage;

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("resultCode",resultCode);
                            jsonObject.put("resultMessage",resultMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.e("start_response:",resultCode+" date:"+resultMessage);
                        if(uzModuleContext != null){
                            uzModuleContext.success(jsonObject, false);
                        }
                    }
                });
            }
        }

    }
    /**
     * Mirror of start() for the stored end list, sending type 1 so the cached waybills are
     * deleted.
     */
    private void end(){
        if(!SPUtil.getInstance(getApplicationContext()).getEnd().equals("")){
            com.alibaba.fastjson.JSONArray shippingNoteInfosJ = com.alibaba.fastjson.JSONArray.parseArray( SPUtil.getInstance(getApplicationContext()).getEnd());
            if(shippingNoteInfosJ != null){
                ShippingNoteInfo[] shippingNoteInfos =new ShippingNoteInfo[shippingNoteInfosJ.size()];
                for(int i = 0; i < shippingNoteInfosJ.size(); i++){
                    com.alibaba.fastjson.JSONObject dates = shippingNoteInfosJ.getJSONObject(i);
                    ShippingNoteInfo entity =new ShippingNoteInfo();
                    entity.setShippingNoteNumber(dates.getString("shippingNoteNumber"));
                    entity.setSerialNumber(dates.getString("serialNumber"));
                    entity.setStartCountrySubdivisionCode(dates.getString("startCountrySubdivisionCode"));
                    entity.setEndCountrySubdivisionCode(dates.getString("endCountrySubdivisionCode"));
                    shippingNoteInfos[i] =entity;
                }
                Log.e("end:"," end: ----");
                // Both outcomes reach the module through success(), with resultCode telling them
                // apart.
                stopByService(getApplicationContext(), shippingNoteInfos, new OnResultListener() {
                    @Override
                    public void onSuccess() {
                        resultCode = "200";
                        resultMessage ="开始回调数据成功";
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("resultCode",resultCode);
                            jsonObject.put("resultMessage",resultMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(uzModuleContext != null){
                            uzModuleContext.success(jsonObject, false);
                        }
                        Log.e("start_response:",resultCode+" date:"+resultMessage);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {

                        resultCode = errorCode;
                        resultMessage = errorMessage;

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("resultCode",resultCode);
                            jsonObject.put("resultMessage",resultMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(uzModuleContext != null){
                            uzModuleContext.success(jsonObject, false);
                        }
                        Log.e("start_response:",resultCode+" date:"+resultMessage);
                    }
                });
            }
        }
    }
    /**
     * 判断应用是否处于前台状态
     *
     * @param context
     * @return
     */
    private boolean isAppForeground(Context context) {
        // Returns true when any running process whose name equals the package name has
        // IMPORTANCE_FOREGROUND; a null process list gives false.
        boolean isForeground = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
        if (runningAppProcessInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
                if (processInfo.processName.equals(context.getPackageName())) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isForeground = true;
                    }
                }
            }
        }
        return isForeground;
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Any client that binds gets the MyBilder stub.
        return mBilder;
    }
    /**
     * The module callback target, refreshed from NoticeModel on each init, start or stop broadcast
     * so replies go to the latest caller.
     */
    private UZModuleContext uzModuleContext;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Drops any queued message 1, so the immediate send at the end does not leave two pending.
        if (runhandler != null) runhandler.removeMessages(1);
        // initLocation destroys any previous AMap client before creating a new one.
        initLocation();

        if (mediaPlayer == null) {
            // The player is created only once, so repeated starts do not restart or duplicate
            // playback.
            mediaPlayer = MediaPlayer.create(this, R.raw.novioce);

            // Left and right volume are both 0, so the looping playback is silent.
            mediaPlayer.setVolume(0, 0);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Replays only while isPause is false, which means the screen is off.
                    if(!isPause){
                        // In ROGUE mode the clip restarts at once; in other modes it restarts 5000
                        // ms later through handler.
                        if (KeepLive.runMode == KeepLive.RunMode.ROGUE) {
                            play();
                        } else {
                            //5 秒后重新播放
                            if (handler != null) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        play();
                                    }
                                }, 5000);
                            }
                        }
                    }
                }
            });
            // The first play starts whatever the screen state; whether it continues after
            // completion depends on isPause.
            play();
        }

        //定位与运单操作广播接收者
        if(keepReceiver == null){
            keepReceiver = new KeepReceiver();
        }else{
            unregisterReceiver(keepReceiver);
        }
        intentFilterKeep = new IntentFilter();
        intentFilterKeep.addAction(actionstartlocation);
        intentFilterKeep.addAction(actionstoplocation);
        intentFilterKeep.addAction(actioninit);
        intentFilterKeep.addAction(actionstart);
        intentFilterKeep.addAction(actionstop);
        // From API 33, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(keepReceiver, intentFilterKeep, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 only senders holding the KEEP permission are delivered; the null
            // scheduler runs onReceive on the main thread.
            registerReceiver(keepReceiver, intentFilterKeep, Manifest.permission.KEEP, null);
        }

        if (mOnepxReceiver == null) mOnepxReceiver = new OnepxReceiver();
        else unregisterReceiver(mOnepxReceiver);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // System screen on and off broadcasts go to OnepxReceiver.
        registerReceiver(mOnepxReceiver, filter);

        if (screenStateReceiver == null)
            screenStateReceiver = new ScreenStateReceiver();
        else
            unregisterReceiver(screenStateReceiver);
        IntentFilter screenStateFilter = new IntentFilter();
        // Only the custom actions sent from onServiceDisconnected reach ScreenStateReceiver.
        screenStateFilter.addAction("_ACTION_SCREEN_OFF");
        screenStateFilter.addAction("_ACTION_SCREEN_ON");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(screenStateReceiver, screenStateFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(screenStateReceiver, screenStateFilter, Manifest.permission.KEEP, null);
        }

        // The service becomes a foreground service only when KeepLive has a notification
        // configured.
        if (KeepLive.foregroundNotification != null) {
            //定义通知栏展现的内容信息
            Intent clickIntent = new Intent(getApplicationContext(), NotificationClickReceiver.class);
            // Tapping the notification delivers CLICK_NOTIFICATION to NotificationClickReceiver.
            clickIntent.setAction("CLICK_NOTIFICATION");

            Notification notification = NotificationUtils.createNotification(this,
                    KeepLive.foregroundNotification.getTitle(),
                    KeepLive.foregroundNotification.getDescription(),
                    KeepLive.foregroundNotification.getIconRes(),
                    clickIntent);
            //设置为前台服务
            startForeground(HideForegroundService.NOTIFICATION_ID, notification);

        }


        try
        {
            Intent serviceIntent = new Intent(this, RemoteService.class);
            // Binding failures are ignored; the connection restarts RemoteService if it later
            // disconnects.
            bindService(serviceIntent, connection, BIND_ABOVE_CLIENT);
        } catch (Exception e1)
        {

        }
        // Below API 25 HideForegroundService is also started, and any exception is ignored.
        if (Build.VERSION.SDK_INT < 25)
        {
            try
            {
                startService(new Intent(this, HideForegroundService.class));
            } catch (Exception e1)
            {

            }
        }

        if (KeepLive.keepLiveService != null) {
            KeepLive.keepLiveService.onWorking();
        }

        // Registers this instance with ServicesUtils on every start.
        ServicesUtils.setService(this);
        // Starts the chain at once: message 1 restores location and starts the SDK initialisation.
        if (runhandler != null) runhandler.sendEmptyMessage(1);
        Log.e("状态监测启动", "-----------------+initsdk:"+isInitSdkState);

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }

    /**
     * Built when the service object is constructed, so it uses that thread's looper; message 1
     * sets up location and the SDK, and message 2 is the periodic upload.
     */
    Handler runhandler  =new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                // locationClient is created by initLocation before message 1 is first sent;
                // location is restarted only when the stored state says it should be on and it is
                // not already running.
                if (SPUtil.getInstance(getApplicationContext()).getLocationStates() && !locationClient.isStarted()){
                    startLocation();
                }

                // LocationUtils is initialised again if something reset it since the last run.
                if(!LocationUtils.getIsmHaveInitialized()){
                    LocationUtils.init(getApplicationContext(), LocationListener.getInstance());
                }
                if(!isInitSdkState){
                    // The flag is set before the asynchronous init, so message 1 arriving
                    // meanwhile does not start a second one; onFailure clears it again.
                    isInitSdkState =true;

                    initSdkByService(new OnResultListener() {
                        @Override
                        public void onSuccess() {
                            isInitSdkState =true;
                            // After success the waybills are fetched once at once, and message 2
                            // then repeats every reLoadTime.
                            setUpDateStart();
                            // Removing any queued message 2 first keeps a single periodic chain.
                            runhandler.removeMessages(2);
                            runhandler.sendEmptyMessageDelayed(2, reLoadTime);
                            // One more message 1 follows 5000 ms later; with the SDK now
                            // initialised, it only checks location and LocationUtils and does not
                            // reschedule itself.
                            runhandler.sendEmptyMessageDelayed(1, 5000);
                        }

                        @Override
                        public void onFailure(String errorCode, String errorMessage) {
                            isInitSdkState =false;
                            // On failure message 1 retries every 5000 ms until initialisation
                            // succeeds.
                            runhandler.sendEmptyMessageDelayed(1, 5000);
                        }
                    });
                    Log.e("NoticeModel", "isInitSdkState:" + isInitSdkState);
                }
            }else if(msg.what ==2){
                // Each message 2 uploads and schedules the next one, so the chain runs until
                // onDestroy removes it.
                setUpDateStart();
                runhandler.sendEmptyMessageDelayed(2, reLoadTime);
            }
        }
    };
    boolean isInit =false;
    KeepReceiver keepReceiver;
    IntentFilter intentFilterKeep;
    /**
     * Command actions handled by KeepReceiver; the sender must use these exact strings.
     */
    public static final String actionstartlocation = "com.galvetor.keep.startlocation";
    public static final String actionstoplocation = "com.galvetor.keep.stoplocation";
    public static final String actioninit = "com.galvetor.keep.init";

    public static final String actionstart = "com.galvetor.keep.start";
    public static final String actionstop = "com.galvetor.keep.stop";
    /**
     * True once initialisation has started or succeeded; runhandler and KeepReceiver both read it
     * to avoid a second initialisation.
     */
    boolean isInitSdkState;
    boolean isLocation;

    /**
     * Dispatches the five command broadcasts: start or stop location, initialise the SDK, and
     * start or stop waybills.
     */
    class KeepReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(actionstartlocation)){
                // Records the last location command and starts the AMap client with the current
                // options.
                isLocation =true;
                startLocation();
            }else if(intent.getAction().equals(actionstoplocation)){
                isLocation = false;
                stopLocation();
            }else if(intent.getAction().equals(actioninit)){
                // Picks up the module context that NoticeModel is holding, so the reply reaches
                // the caller that sent this broadcast.
                uzModuleContext = NoticeModel.getInstance().moduleContext;
                // Also true while a runhandler initialisation is still in flight, so the caller is
                // told it is initialised before that call completes.
                if(isInitSdkState){
                    Log.e("state","已经初始化");
                    if(uzModuleContext != null){
                        resultCode = "200";
                        resultMessage ="sdk已经初始化";
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("resultCode",resultCode);
                            jsonObject.put("resultMessage",resultMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        uzModuleContext.success(jsonObject, false);
                    }
                }else{
                    // Otherwise runs the full initialisation and reports either outcome through
                    // success().
                    initSdkByService(new OnResultListener() {
                        @Override
                        public void onSuccess() {
                            resultCode = "200";
                            resultMessage ="初始化回调数据成功";
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("resultCode",resultCode);
                                jsonObject.put("resultMessage",resultMessage);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            isInitSdkState =true;
                            if(uzModuleContext != null){
                                uzModuleContext.success(jsonObject, false);
                            }
                            Log.e("result","resultCode:"+resultCode+" resultMessage:"+resultMessage);

                            // A successful init from the module also restarts the periodic upload
                            // chain.
                            runhandler.removeMessages(2);
                            runhandler.sendEmptyMessageDelayed(2,reLoadTime);
                        }

                        @Override
                        public void onFailure(String errorCode, String errorMessage) {
                            resultCode = errorCode;
                            resultMessage = errorMessage;

                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("resultCode",resultCode);
                                jsonObject.put("resultMessage",resultMessage);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            isInitSdkState =false;
                            if(uzModuleContext != null){
                                uzModuleContext.success(jsonObject, false);
                            }
                            Log.e("result","resultCode:"+resultCode+" resultMessage:"+resultMessage);
                        }
                    });
                }
            }else if(intent.getAction().equals(actionstart)){
                // start() reports the stored waybills; the periodic timer is then reset, so the
                // next automatic upload comes a full reLoadTime later.
                uzModuleContext = NoticeModel.getInstance().moduleContext;
                start();
                runhandler.removeMessages(2);
                runhandler.sendEmptyMessageDelayed(2, reLoadTime);
            }else if(intent.getAction().equals(actionstop)){
                uzModuleContext = NoticeModel.getInstance().moduleContext;
                // Stop reports the stored end list and leaves the periodic message-2 chain
                // running.
                end();
            }
        }
    }
    /**
     * 定位服务
     */
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;
    //声明定位回调监听器
    AMapLocationListener locationListener = new AMapLocationListener() {
        // Shows and logs each fix while continuous location is running; error code 0 means
        // success, and anything else shows a failure toast.
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation !=null){
                if (amapLocation.getErrorCode() == 0){
                    Toast.makeText(getApplicationContext(),amapLocation.getLongitude()+"weodi:"+amapLocation.getLatitude(),Toast.LENGTH_SHORT).show();
                    Log.e("开始定位",amapLocation.getLongitude()+"weodi:"+amapLocation.getLatitude());
                }else {
                    Toast.makeText(getApplicationContext(),"定位失败",Toast.LENGTH_SHORT).show();
                }

            }
        }
    };
    /**
     * 开始定位
     */
    private void startLocation(){
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    private void stopLocation(){
        // Stops location updates; the client is kept for a later start.
        locationClient.stopLocation();
    }
    /**
     * 初始化定位
     */
    private void initLocation(){
        //初始化client
        if (locationClient != null) locationClient.onDestroy();
        // A new AMap client is built on the application context, with the default options and this
        // service's listener.
        locationClient = new AMapLocationClient(getApplicationContext().getApplicationContext());
        // 获取默认定位参数设置
        locationOption = getDefaultOption();
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        //设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption(){
        // Builds continuous, high-accuracy options with a 2000 ms interval, reverse-geocoded
        // address and cached results.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(false);//设置不优先使用gps
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        mOption.setInterval(2000);//设置定位间隔为2秒
        mOption.setNeedAddress(true);//设置返回逆地理地址信息
        mOption.setOnceLocation(false);//设置持续定位
        mOption.setOnceLocationLatest(false);//设置不等待wifi刷新
        // This setter is static, so the HTTP protocol applies to every AMap location client, not
        // only to mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议为HTTP
        mOption.setSensorEnable(false);//设置不使用传感器
        mOption.setWifiScan(true); //设置开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置使用缓存定位
        return mOption;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try
        {
            // The four teardown calls share one try block, so they run in order until one of them
            // throws.
            unbindService(connection);
            unregisterReceiver(mOnepxReceiver);
            unregisterReceiver(screenStateReceiver);
            unregisterReceiver(keepReceiver);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Removes both message chains so no init retry or periodic upload runs after destruction.
        if (runhandler != null) {
            runhandler.removeMessages(1);
            runhandler.removeMessages(2);
        }

        // Releases the AMap client created by initLocation.
        if (locationClient != null) locationClient.onDestroy();
        // A null token clears every pending delayed replay.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Set to null so later play() and pause() calls do nothing.
            mediaPlayer = null;
        }

        // Notifies the KeepLive callback that the service has stopped.
        if (KeepLive.keepLiveService != null) {
            KeepLive.keepLiveService.onStop();
        }
        Toast.makeText(getApplicationContext(),"!!!!!",Toast.LENGTH_SHORT).show();
    }

    private void play() {
        // Starts playback only when a player exists and is not already playing.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) mediaPlayer.start();
    }

    private void pause() {
        // Pauses only a player that is currently playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    /**
     * Screen off sets isPause false and starts playback; screen on sets it true and pauses, and
     * the completion listener reads the same flag.
     */
    private class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("_ACTION_SCREEN_OFF")) {
                isPause = false;//用来控制播放的变量
                play();
            } else if (intent.getAction().equals("_ACTION_SCREEN_ON")) {
                isPause = true;//用来控制播放的变量
                pause();
            }
        }
    }

    /**
     * AIDL stub that this service exposes; wakeUp does nothing, and the binding itself is what
     * links the two services.
     */
    private final class MyBilder extends GuardAidl.Stub {

        @Override
        public void wakeUp(String title, String discription, int iconRes) throws RemoteException {

        }
    }
}
