package com.hdgq.locationlib.constant;

import com.galvetor.noticekeeplive.bcprov.SM2Utils;

import java.util.Map;

/**
 * Stand-in for the freight platform's location SDK (not served by any registry): the
 * credentials in use, the platform's send interval and this client's SM2 key pair.
 */
public class Constants {
    public static String APPID = "";
    public static String APPSECURITY = "";
    public static String ENTERPRISE_SENDER_CODE = "";
    public static String ENVIRONMENT = "";
    /** Milliseconds between two reports, as the platform gives it. */
    public static long SEND_LOCATION_TIME = 5 * 60 * 1000;
    public static final String SHARED_PREFERENCES_LOCATION_INFO_KEY = "shippingNoteInfos";
    /** This client's key pair, hex under public_key_name and private_key_name. */
    public static final Map<String, String> KEYMAP = SM2Utils.generateKeyPair();
}
