package com.lzy.okgo.callback;

/**
 * Stand-in for OkGo's StringCallback (OkGo is not served by any registry we reach): the reply
 * body as text.
 */
public abstract class StringCallback extends Callback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body().string();
    }
}
