package com.hdgq.locationlib.http;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.galvetor.noticekeeplive.bcprov.SM2Utils;
import com.hdgq.locationlib.bcprov.AESOperator;
import com.hdgq.locationlib.bcprov.Util;
import com.hdgq.locationlib.constant.Constants;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.http.callback.JsonCallBack;
import com.hdgq.locationlib.http.model.ServerResponse;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;

/**
 * Stand-in for the freight platform's location SDK (not served by any registry): its two calls
 * to the platform. A report goes to a send address encrypted for that address's public key: a
 * fresh AES key, SM2-encrypted (C1C3C2), and the content AES-encrypted with it.
 */
public class HttpManager {
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Sends the credentials and this client's public key; the platform answers with its send addresses. */
    public static void initSendInfo(JsonCallBack callBack) {
        JSONObject body = new JSONObject();
        body.put("appId", Constants.APPID);
        body.put("appSecurity", Constants.APPSECURITY);
        body.put("enterpriseSenderCode", Constants.ENTERPRISE_SENDER_CODE);
        body.put("environment", Constants.ENVIRONMENT);
        body.put("publicKey", Constants.KEYMAP.get("public_key_name"));
        OkGo.<ServerResponse>post(ApiPathManager.BASE_URL + ApiPathManager.INIT_SEND_INFO)
                .upJson(body.toJSONString()).execute(callBack);
    }

    /** Reports the notes with one fix; type 0 starts them, 1 stops them. */
    public static void sendLocationInfo(Context context, String url, String publicKey, List<ShippingNoteInfo> shippingNoteInfos,
                                        int type, double longitude, double latitude, String adCode, long locationTime,
                                        String address, String remark, JsonCallBack callBack) {
        JSONObject content = new JSONObject();
        content.put("shippingNoteInfos", shippingNoteInfos);
        content.put("type", type);
        content.put("longitude", longitude);
        content.put("latitude", latitude);
        content.put("adCode", adCode);
        content.put("locationTime", locationTime);
        content.put("address", address);
        content.put("remark", remark);
        JSONObject body = new JSONObject();
        try {
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < 16; i++) key.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
            body.put("encryptedCode", SM2Utils.encrypt132(key.toString().getBytes(StandardCharsets.UTF_8), Util.hexToByte(publicKey)));
            body.put("encryptedContent", AESOperator.getInstance().encryptECB(content.toJSONString(), key.toString()));
        } catch (Exception e) {
            callBack.onError(Response.error(e));
            return;
        }
        body.put("appId", Constants.APPID);
        body.put("enterpriseSenderCode", Constants.ENTERPRISE_SENDER_CODE);
        body.put("publicKey", Constants.KEYMAP.get("public_key_name"));
        OkGo.<ServerResponse>post(url).upJson(body.toJSONString()).execute(callBack);
    }
}
