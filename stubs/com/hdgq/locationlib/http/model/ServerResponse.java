package com.hdgq.locationlib.http.model;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the freight platform's location SDK (not served by any registry): the platform's
 * reply, a code (0 for success), a message and the data.
 */
public class ServerResponse {
    public int code;
    public String msg;
    public JSONObject data;
}
