/*
 * Two-way result callback that receives either a located AMapLocation or a failure message
 * together with its code.
 */
package com.galvetor.noticekeeplive.utils;

import com.amap.api.location.AMapLocation;

public interface OnGetLocationResultListener {
    void onGetLocationSuccess(AMapLocation amapLocation);
    void onFailure(String message, String code);
    
}
