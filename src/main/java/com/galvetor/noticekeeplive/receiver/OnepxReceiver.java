/*
 * Turns the two system screen broadcasts into app-level broadcasts with no target package, so any
 * receiver registered for _ACTION_SCREEN_OFF or _ACTION_SCREEN_ON gets them; any other action is
 * ignored.
 */
package com.galvetor.noticekeeplive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Relays the system's screen on/off as the app's own _ACTION_SCREEN_ON / _ACTION_SCREEN_OFF.
 */
public final class OnepxReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            context.sendBroadcast(new Intent("_ACTION_SCREEN_OFF"));
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            context.sendBroadcast(new Intent("_ACTION_SCREEN_ON"));
        }
    }
}
