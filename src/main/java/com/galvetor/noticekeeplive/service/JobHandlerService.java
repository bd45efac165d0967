/*
 * Runs each time the periodic job from KeepLive.startWork fires, and finishes all its work inside
 * onStartJob.
 */
package com.galvetor.noticekeeplive.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.galvetor.noticekeeplive.KeepLive;
import com.galvetor.noticekeeplive.utils.SPUtil;

/**
 * The scheduled job that restarts LocalService and RemoteService unless all services were closed.
 */
public final class JobHandlerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        if (!SPUtil.getInstance(getApplicationContext()).getCloseAllRun()) {
            try {
                // Caught so that a refused start, for example under background start limits, does
                // not crash the job.
                KeepLive.startServices(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // false: the work is already done, so jobFinished is never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
