package com.hdgq.locationlib.listener;

/**
 * Stand-in for the freight platform's location SDK (not served by any registry): the outcome of
 * one SDK call.
 */
public interface OnResultListener {
    void onSuccess();

    void onFailure(String errorCode, String errorMessage);
}
