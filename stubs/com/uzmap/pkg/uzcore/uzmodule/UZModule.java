package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;

/**
 * Stand-in for the hybrid-app engine's module base class (the engine is not served by any
 * registry): a module lives on a web view and hands its Android calls on to that view's Context.
 */
public class UZModule {
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    public Context context() {
        return webView.getContext();
    }

    public Context getContext() {
        return webView.getContext();
    }

    /** Outside an Activity, Android starts an activity only in a new task. */
    public void startActivity(Intent intent) {
        if (!(context() instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context().startActivity(intent);
    }
}
