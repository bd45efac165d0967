/*
 * Starts LocalService and RemoteService, and registers a periodic job whose JobHandlerService
 * starts them again. startWork stores the notification, callback and mode in static fields before
 * anything starts, because the services read KeepLive.foregroundNotification as they come up.
 * startServices can also be called on its own, as the job does.
 */
package com.galvetor.noticekeeplive;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galvetor.noticekeeplive.config.ForegroundNotification;
import com.galvetor.noticekeeplive.config.KeepLiveService;
import com.galvetor.noticekeeplive.service.JobHandlerService;
import com.galvetor.noticekeeplive.service.LocalService;
import com.galvetor.noticekeeplive.service.RemoteService;

/**
 * Keeps what the services show and call, starts the guarded pair and schedules the job that
 * restarts them.
 */
public final class KeepLive {
    public enum RunMode {
        ROGUE
    }

    /**
     * Scheduling again with the same id replaces the earlier job rather than adding a second one.
     */
    public static final int JOB_ID = 13688;
    /**
     * Null until startWork runs; while it is null, the services skip going to the foreground.
     */
    public static ForegroundNotification foregroundNotification = null;
    public static KeepLiveService keepLiveService = null;
    public static RunMode runMode = null;

    public static void startWork(Context application, RunMode runMode, ForegroundNotification foregroundNotification,
                                 KeepLiveService keepLiveService) {
        KeepLive.runMode = runMode;
        KeepLive.foregroundNotification = foregroundNotification;
        KeepLive.keepLiveService = keepLiveService;
        startServices(application);
        JobScheduler jobScheduler = (JobScheduler) application.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // 15 * 60 * 1000 = 900000 ms, fifteen minutes, the shortest period JobScheduler allows for
        // a periodic job.
        jobScheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(application, JobHandlerService.class))
                .setPeriodic(15 * 60 * 1000).build());
    }

    /** Starts LocalService and RemoteService, as foreground services from O on. */
    public static void startServices(Context context) {
        Intent localIntent = new Intent(context, LocalService.class);
        Intent guardIntent = new Intent(context, RemoteService.class);
        // From O, a service started with startForegroundService is expected to call
        // startForeground soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(localIntent);
            context.startForegroundService(guardIntent);
        } else {
            context.startService(localIntent);
            context.startService(guardIntent);
        }
    }
}
