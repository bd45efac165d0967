package com.hdgq.locationlib.http.callback;

import com.alibaba.fastjson.JSON;
import com.hdgq.locationlib.http.model.ServerResponse;
import com.lzy.okgo.callback.Callback;

/**
 * Stand-in for the freight platform's location SDK (not served by any registry): the platform's
 * JSON reply read into a ServerResponse.
 */
public abstract class JsonCallBack extends Callback<ServerResponse> {
    @Override
    public ServerResponse convertResponse(okhttp3.Response response) throws Throwable {
        return JSON.parseObject(response.body().string(), ServerResponse.class);
    }
}
