/*
 * Static maker checks that compare a fixed lower-case name with Build.MANUFACTURER, ignoring case,
 * so a phone reporting "Xiaomi" makes isXiaomi true.
 */
package com.galvetor.noticekeeplive.utils;

import android.os.Build;

/**
 * Which maker's phone this is, from Build.MANUFACTURER (Build.BRAND for Redmi, whose maker is
 * Xiaomi).
 */
public class TelephonyManager {
    private static boolean isManufacturer(String name) {
        // Called on the literal, so a null MANUFACTURER yields false instead of throwing.
        return name.equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuawei() {
        return isManufacturer("huawei");
    }

    public static boolean isLeTV() {
        return isManufacturer("letv");
    }

    public static boolean isMeizu() {
        return isManufacturer("meizu");
    }

    public static boolean isOPPO() {
        return isManufacturer("oppo");
    }

    public static boolean isSamsung() {
        return isManufacturer("samsung");
    }

    public static boolean isSmartisan() {
        return isManufacturer("smartisan");
    }

    public static boolean isVIVO() {
        return isManufacturer("vivo");
    }

    public static boolean isXiaomi() {
        return isManufacturer("xiaomi");
    }

    public static boolean isRedmi() {
        // Reads BRAND rather than MANUFACTURER, so a Redmi phone whose MANUFACTURER reads Xiaomi
        // answers true both here and in isXiaomi.
        return "redmi".equalsIgnoreCase(Build.BRAND);
    }
}
