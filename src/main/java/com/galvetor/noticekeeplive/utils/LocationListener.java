/*
 * A single shared instance sits between LocationUtils and the caller. LocationUtils points
 * resultListener at each request's listener just before reporting, and each outcome goes to
 * whichever listener is set at that moment.
 */
package com.galvetor.noticekeeplive.utils;

import android.util.Log;

import com.amap.api.location.AMapLocation;

/**
 * Hands the outcome of a location request to the OnGetLocationResultListener that waits for it.
 * Time-outs and failures are reported with code 100004.
 */
public class LocationListener implements OnGetLocationListener {
    public static final String LOCATION_FAILURE_CODE = "100004";
    private static final LocationListener INSTANCE = new LocationListener();
    /**
     * Only the last listener set is kept; with none set, outcomes are dropped.
     */
    private OnGetLocationResultListener resultListener;

    public static LocationListener getInstance() {
        return INSTANCE;
    }

    public void setOnGetLocationResultListener(OnGetLocationResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onGetLocationStart() {
        Log.d("LocationListener", "location requested");
    }

    @Override
    public void onReceiveLocation(AMapLocation amapLocation) {
        if (resultListener != null) resultListener.onGetLocationSuccess(amapLocation);
    }

    @Override
    public void onGetLocationTimeOut() {
        // A time-out and an SDK failure both carry LOCATION_FAILURE_CODE; only the message tells
        // them apart.
        if (resultListener != null) resultListener.onFailure("定位超时", LOCATION_FAILURE_CODE);
    }

    @Override
    public void onGetLocationFailReturnMessage(String message) {
        if (resultListener != null) resultListener.onFailure(message, LOCATION_FAILURE_CODE);
    }
}
