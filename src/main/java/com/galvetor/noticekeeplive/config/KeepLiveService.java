package com.galvetor.noticekeeplive.config;

/**
 * Told when the keep-alive service starts working and when it stops.
 */
public interface KeepLiveService {
    void onWorking();

    void onStop();
}
