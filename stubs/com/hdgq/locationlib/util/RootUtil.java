package com.hdgq.locationlib.util;

import java.io.File;

/**
 * Stand-in for the freight platform's location SDK (not served by any registry): a phone is
 * taken as rooted when an su binary stands in one of the usual places.
 */
public class RootUtil {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};

    public static boolean isDeviceRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) return true;
        }
        return false;
    }
}
