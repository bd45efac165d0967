package com.galvetor.noticekeeplive.config;

import android.content.Context;
import android.content.Intent;

/**
 * Called when the keep-alive notification is tapped.
 */
public interface ForegroundNotificationClickListener {
    void foregroundNotificationClick(Context context, Intent intent);
}
