package com.hdgq.locationlib.constant;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the freight platform's location SDK (not served by any registry): the text for
 * each of its error codes.
 */
public class ErrorMessage {
    private static final Map<String, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put("100001", "appId不能为空");
        MESSAGES.put("100002", "appSecurity不能为空");
        MESSAGES.put("100003", "enterpriseSenderCode不能为空");
        MESSAGES.put("100004", "定位失败");
        MESSAGES.put("100005", "environment不能为空");
        MESSAGES.put("100006", "运单信息不能为空");
        MESSAGES.put("100007", "起始地区划代码不能为空");
        MESSAGES.put("100008", "目的地区划代码不能为空");
        MESSAGES.put("999999", "网络请求失败");
    }

    public static String getErrorMessage(Context context, String code) {
        String message = MESSAGES.get(code);
        return message == null ? "未知错误" : message;
    }
}
