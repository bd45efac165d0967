package com.hdgq.locationlib.bcprov;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the freight platform's location SDK (not served by any registry): AES/ECB with
 * PKCS#5 padding, the key being the text's UTF-8 bytes and the content Base64 text.
 */
public class AESOperator {
    private static final AESOperator INSTANCE = new AESOperator();

    public static AESOperator getInstance() {
        return INSTANCE;
    }

    public String encryptECB(String content, String key) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(javax.crypto.Cipher.ENCRYPT_MODE, key)
                .doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    public String decryptECB(String content, String key) throws Exception {
        return new String(cipher(javax.crypto.Cipher.DECRYPT_MODE, key)
                .doFinal(Base64.getDecoder().decode(content)), StandardCharsets.UTF_8);
    }

    private static javax.crypto.Cipher cipher(int mode, String key) throws Exception {
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
