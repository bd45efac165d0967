package com.lzy.okgo;

import com.lzy.okgo.request.Request;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the OkGo HTTP library (not served by any registry we reach): requests are handed
 * on to OkHttp 3, and callbacks come back on the main thread.
 */
public class OkGo {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static OkHttpClient getOkHttpClient() {
        return CLIENT;
    }

    public static <T> Request<T> get(String url) {
        return new Request<>("GET", url);
    }

    public static <T> Request<T> post(String url) {
        return new Request<>("POST", url);
    }
}
