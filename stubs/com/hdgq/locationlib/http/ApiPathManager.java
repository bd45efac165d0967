package com.hdgq.locationlib.http;

import com.hdgq.locationlib.entity.SendLocationInfo;

import java.util.ArrayList;

/**
 * Stand-in for the freight platform's location SDK (not served by any registry): where the
 * platform is and the send addresses it gave. The platform's base address is a setting, the
 * system property freight.platform.url, which points at this machine.
 */
public class ApiPathManager {
    public static String BASE_URL = System.getProperty("freight.platform.url", "http://localhost:8960");
    public static final String INIT_SEND_INFO = "/initSendInfo";
    public static ArrayList<SendLocationInfo.UrlInfoBean> URL_INFO_BEANS = new ArrayList<>();
}
