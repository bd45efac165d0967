package com.hdgq.locationlib;

import android.content.Context;

import com.hdgq.locationlib.business.ParameterVerificationUtils;
import com.hdgq.locationlib.constant.Constants;
import com.hdgq.locationlib.constant.ErrorMessage;
import com.hdgq.locationlib.http.HttpManager;
import com.hdgq.locationlib.http.callback.JsonCallBack;
import com.hdgq.locationlib.http.model.ServerResponse;
import com.hdgq.locationlib.listener.OnResultListener;
import com.lzy.okgo.model.Response;

/**
 * Stand-in for the freight platform's location SDK (not served by any registry): checks and
 * keeps the credentials, then registers this client with the platform.
 */
public class LocationOpenApi {
    public static void init(final Context context, String appId, String appSecurity, String enterpriseSenderCode,
                            String environment, final OnResultListener listener) {
        if (!ParameterVerificationUtils.verificationIsEmpty(context, appId, "100001", listener)
                || !ParameterVerificationUtils.verificationIsEmpty(context, appSecurity, "100002", listener)
                || !ParameterVerificationUtils.verificationIsEmpty(context, enterpriseSenderCode, "100003", listener)
                || !ParameterVerificationUtils.verificationIsEmpty(context, environment, "100005", listener)) {
            return;
        }
        Constants.APPID = appId;
        Constants.APPSECURITY = appSecurity;
        Constants.ENTERPRISE_SENDER_CODE = enterpriseSenderCode;
        Constants.ENVIRONMENT = environment;
        HttpManager.initSendInfo(new JsonCallBack() {
            @Override
            public void onSuccess(Response<ServerResponse> response) {
                ServerResponse body = response.body();
                if (body != null && body.code == 0) listener.onSuccess();
                else if (body != null) listener.onFailure(String.valueOf(body.code), body.msg);
                else listener.onFailure("999999", ErrorMessage.getErrorMessage(context, "999999"));
            }

            @Override
            public void onError(Response<ServerResponse> response) {
                listener.onFailure("999999", ErrorMessage.getErrorMessage(context, "999999"));
            }
        });
    }
}
