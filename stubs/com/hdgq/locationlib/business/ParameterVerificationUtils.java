package com.hdgq.locationlib.business;

import android.content.Context;
import android.text.TextUtils;

import com.hdgq.locationlib.constant.ErrorMessage;
import com.hdgq.locationlib.listener.OnResultListener;

/**
 * Stand-in for the freight platform's location SDK (not served by any registry): an empty value
 * fails the call with the given code.
 */
public class ParameterVerificationUtils {
    /** True when value is not empty; otherwise reports code and its message and gives false. */
    public static boolean verificationIsEmpty(Context context, String value, String code, OnResultListener listener) {
        if (!TextUtils.isEmpty(value)) return true;
        listener.onFailure(code, ErrorMessage.getErrorMessage(context, code));
        return false;
    }
}
