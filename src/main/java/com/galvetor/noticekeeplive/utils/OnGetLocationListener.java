/*
 * Callback set for one location request: it reports a start, a received AMapLocation, a timeout,
 * or a failure message.
 */
package com.galvetor.noticekeeplive.utils;

import com.amap.api.location.AMapLocation;

public interface OnGetLocationListener {
    void onGetLocationStart();
    void onReceiveLocation(AMapLocation amapLocation);
    void onGetLocationTimeOut();
    void onGetLocationFailReturnMessage(String message);
}
