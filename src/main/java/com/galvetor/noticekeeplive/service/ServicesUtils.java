/*
 * Keeps one Service in a static field; each setService call replaces the last one.
 */
package com.galvetor.noticekeeplive.service;

import android.app.Service;

/**
 * Holds the running keep-alive service.
 */
public class ServicesUtils {
    private static Service service;

    public static void setService(Service service) {
        ServicesUtils.service = service;
    }
}
