/*
 * init must run first: getLocation reads mListener, mContext and mHandler and throws a
 * NullPointerException without them. Each getLocation call builds its own AMapLocationClient and
 * Request, so overlapping calls each report once, through the one shared LocationListener.
 */
package com.galvetor.noticekeeplive.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * One location fix at a time of asking, through AMap with GPS first, reported on the main thread
 * to the LocationListener given at init: the fix, the SDK's failure message, or a time-out.
 */
public class LocationUtils {
    /**
     * 30 * 1000 = 30000 ms, counted from the moment the Request starts locating.
     */
    public static final long TIME_OUT = 30 * 1000;
    private static boolean mHaveInitialized = false;
    private static Context mContext;
    private static LocationListener mListener;
    private static Handler mHandler;

    public static void init(Context context, LocationListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
        // A main-looper handler, so every report and both finish paths run on the main thread,
        // whatever thread the SDK calls back on.
        mHandler = new Handler(Looper.getMainLooper());
        mHaveInitialized = true;
    }

    public static boolean getIsmHaveInitialized() {
        return mHaveInitialized;
    }

    public static void getLocation(boolean needAddress, OnGetLocationResultListener resultListener) {
        mListener.onGetLocationStart();
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setGpsFirst(true);
        option.setNeedAddress(needAddress);
        new Request(new AMapLocationClient(mContext), option, resultListener);
    }

    /** One request: the first of fix, failure or time-out is reported, then the client is let go. */
    private static final class Request implements AMapLocationListener, Runnable {
        private final AMapLocationClient client;
        private final OnGetLocationResultListener resultListener;
        private boolean done;

        Request(AMapLocationClient client, AMapLocationClientOption option, OnGetLocationResultListener resultListener) {
            this.client = client;
            this.resultListener = resultListener;
            client.setLocationOption(option);
            client.setLocationListener(this);
            client.startLocation();
            // The Request itself is the time-out task; finish removes it once a fix or a failure
            // comes first.
            mHandler.postDelayed(this, TIME_OUT);
        }

        @Override
        public void onLocationChanged(final AMapLocation location) {
            // A null location is ignored, which leaves the time-out to end the request.
            if (location == null) return;
            // Posting to the main thread means done is only ever touched on one thread, so a fix
            // and the time-out cannot both report.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!finish()) return;
                    // Error code 0 counts as a fix; any other code reports the SDK's error text.
                    // For example, a fix at 3 s finishes the request and cancels the 30 s
                    // time-out, while a fix at 31 s finds done set and is dropped.
                    if (location.getErrorCode() == 0) mListener.onReceiveLocation(location);
                    else mListener.onGetLocationFailReturnMessage(location.getErrorInfo());
                }
            });
        }

        /** The time-out. */
        @Override
        public void run() {
            if (finish()) mListener.onGetLocationTimeOut();
        }

        private boolean finish() {
            if (done) return false;
            done = true;
            mHandler.removeCallbacks(this);
            client.stopLocation();
            client.onDestroy();
            // Set before the report, so the shared LocationListener forwards this outcome to this
            // request's listener and not to an earlier one's.
            mListener.setOnGetLocationResultListener(resultListener);
            return true;
        }
    }
}
