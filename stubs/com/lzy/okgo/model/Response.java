package com.lzy.okgo.model;

/**
 * Stand-in for OkGo's response model (OkGo is not served by any registry we reach): the
 * converted body, or the error that stopped the call.
 */
public class Response<T> {
    private T body;
    private Throwable exception;

    public static <T> Response<T> success(T body) {
        Response<T> response = new Response<>();
        response.body = body;
        return response;
    }

    public static <T> Response<T> error(Throwable exception) {
        Response<T> response = new Response<>();
        response.exception = exception;
        return response;
    }

    public T body() {
        return body;
    }

    public boolean isSuccessful() {
        return exception == null;
    }
}
