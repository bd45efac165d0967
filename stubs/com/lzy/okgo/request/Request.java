package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Stand-in for OkGo's request builder (OkGo is not served by any registry we reach): a GET with
 * query parameters or a POST of JSON, run by OkHttp 3; the callback runs on the main thread,
 * onError for a failed call or a reply that can't be read.
 */
public class Request<T> {
    private final String method;
    private final HttpUrl.Builder url;
    private String json;
    private Object tag;

    public Request(String method, String url) {
        this.method = method;
        this.url = HttpUrl.get(url).newBuilder();
    }

    /**
     * OkGo can cancel calls by tag; this stub only passes the tag to OkHttp.
     */
    public Request<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * This stub always adds params to the query; OkGo sends a POST's params as a form body unless
     * told to put them in the URL.
     */
    public Request<T> params(String key, String value) {
        url.addQueryParameter(key, value);
        return this;
    }

    public Request<T> upJson(String json) {
        this.json = json;
        return this;
    }

    public void execute(final Callback<T> callback) {
        RequestBody body = json == null ? null : RequestBody.create(MediaType.get("application/json; charset=utf-8"), json);
        okhttp3.Request request = new okhttp3.Request.Builder().url(url.build()).method(method, body).tag(tag).build();
        final Handler main = new Handler(Looper.getMainLooper());
        OkGo.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Response<T> response = Response.error(e);
                main.post(() -> callback.onError(response));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                Response<T> response;
                try {
                    response = raw.isSuccessful() ? Response.success(callback.convertResponse(raw))
                            : Response.<T>error(new IOException("HTTP " + raw.code()));
                } catch (Throwable e) {
                    response = Response.error(e);
                } finally {
                    raw.close();
                }
                final Response<T> result = response;
                main.post(() -> {
                    if (result.isSuccessful()) callback.onSuccess(result);
                    else callback.onError(result);
                });
            }
        });
    }
}
