/*
 * SM2 public-key helpers built on the bcprov SM2 and Cipher types: one method creates a key pair
 * as hex strings, and two encrypt/decrypt pairs differ only in how the ciphertext parts are
 * ordered (C1C2C3 versus C1C3C2). Encryption returns a hex string, while decryption takes raw
 * bytes and hex-encodes them itself to cut out the parts. So a caller must turn the hex output
 * back into bytes before decrypting. Both decryptors use fixed offsets, assuming C1 takes 65 bytes
 * (130 hex chars) and C3 takes 32 bytes (64 hex chars).
 */
package com.galvetor.noticekeeplive.bcprov;

import com.hdgq.locationlib.bcprov.Cipher;
import com.hdgq.locationlib.bcprov.SM2;
import com.hdgq.locationlib.bcprov.Util;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;

public class SM2Utils {
    /**
     * 自己生成公钥与私钥
     */
    public static Map<String, String> generateKeyPair() {
        Map<String, String> keys = new HashMap<>();
        SM2 sm2 = SM2.Instance();
        AsymmetricCipherKeyPair key = sm2.ecc_key_pair_generator.generateKeyPair();
        ECPrivateKeyParameters ecpriv = (ECPrivateKeyParameters) key.getPrivate();
        ECPublicKeyParameters ecpub = (ECPublicKeyParameters) key.getPublic();
        BigInteger privateKey = ecpriv.getD();
        ECPoint publicKey = ecpub.getQ();
        // Prints the public key to standard output on every call, besides returning it in the map.
        System.out.println("公钥: " + Util.byteToHex(publicKey.getEncoded()));
        keys.put("public_key_name", Util.byteToHex(publicKey.getEncoded()));
        // BigInteger.toByteArray is two's complement, so a scalar with its top bit set gains a
        // leading zero byte; decrypt reads the key with signum 1, which accepts either form.
        keys.put("private_key_name", Util.byteToHex(privateKey.toByteArray()));
        return keys;
    }

    /**
     * 公钥加密
     */
    public static String encrypt(byte[] data, byte[] publicKey) throws IOException {
        // Null or empty input yields null rather than an exception; the same guard is used in all
        // four cipher methods.
        if (publicKey == null || publicKey.length == 0 || data == null || data.length == 0) {
            return null;
        }
        byte[] source = new byte[data.length];
        // The source copy is what Encrypt receives and what is later hex-encoded as C2, so the
        // caller's data array is not passed to that call.
        System.arraycopy(data, 0, source, 0, data.length);
        Cipher cipher = new Cipher();
        SM2 sm2 = SM2.Instance();
        ECPoint userKey = sm2.ecc_curve.decodePoint(publicKey);
        ECPoint c1 = cipher.Init_enc(sm2, userKey);
        cipher.Encrypt(source);
        byte[] c3 = new byte[32];
        // Dofinal must follow Encrypt; it fills the 32-byte C3 digest for the data just processed.
        cipher.Dofinal(c3);
//      C1 C2 C3拼装成加密字串
        return Util.byteToHex(c1.getEncoded())+Util.byteToHex(source)+Util.byteToHex(c3);
    }

    /**
     * 私钥解密
     */
    public static byte[] decrypt(byte[] privateKey, byte[] encryptedData) throws IOException {
        if (privateKey == null || privateKey.length == 0 || encryptedData == null || encryptedData.length == 0) {
            return null;
        }
        String Data16 = Util.byteToHex(encryptedData);
        // Example: a 100-byte ciphertext gives 200 hex chars; C1 is chars 0-130, C3 is chars
        // 136-200 (last 64), and C2 is chars 130-136, i.e. 3 bytes. Input shorter than 97 bytes
        // makes substring throw.
        byte[] c1Bytes = Util.hexToByte(Data16.substring(0, 130));
        int Sm3Begin = Data16.length() - 64;
        byte[] c2 = Util.hexToByte(Data16.substring(130, Sm3Begin));

        byte[] c3 = Util.hexToByte(Data16.substring(Sm3Begin));

        SM2 sm2 = SM2.Instance();
        // Signum 1 treats the key bytes as an unsigned magnitude, so a leading 0x00 or a high
        // first byte gives the same positive scalar.
        BigInteger userD = new BigInteger(1, privateKey);
        //通过C1实体字节来生成ECPoint
        ECPoint c1 = sm2.ecc_curve.decodePoint(c1Bytes);
        Cipher cipher = new Cipher();
        // Order matters: Init_dec derives state from d and C1, Decrypt processes C2, then Dofinal
        // yields the digest to check.
        cipher.Init_dec(userD, c1);
        cipher.Decrypt(c2);
        byte[] c3Computed = new byte[32];
        cipher.Dofinal(c3Computed);
        // The recomputed digest is compared with MessageDigest.isEqual; on mismatch an IOException
        // is thrown instead of returning the decrypted bytes.
        if (!MessageDigest.isEqual(c3, c3Computed)) {
            throw new IOException("SM2 ciphertext does not match its C3 digest");
        }
        // 返回解密结果
        return c2;
    }


    /**
     * 公钥加密  密文为C1C3C2
     */
    public static String encrypt132(byte[] data, byte[] publicKey) throws IOException {
        if (publicKey == null || publicKey.length == 0 || data == null || data.length == 0) {
            return null;
        }
        byte[] source = new byte[data.length];
        System.arraycopy(data, 0, source, 0, data.length);
        Cipher cipher = new Cipher();
        SM2 sm2 = SM2.Instance();
        ECPoint userKey = sm2.ecc_curve.decodePoint(publicKey);
        ECPoint c1 = cipher.Init_enc(sm2, userKey);
        cipher.Encrypt(source);
        byte[] c3 = new byte[32];
        cipher.Dofinal(c3);
//      C1 C3 C2拼装成加密字串
        return Util.byteToHex(c1.getEncoded()) + Util.byteToHex(c3) + Util.byteToHex(source);
    }


    /**
     * 私钥解密  密文为C1C3C2
     */
    public static byte[] decrypt132(byte[] privateKey, byte[] encryptedData) throws IOException {
        if (privateKey == null || privateKey.length == 0 || encryptedData == null || encryptedData.length == 0) {
            return null;
        }
        String Data16 = Util.byteToHex(encryptedData);
        byte[] c1Bytes = Util.hexToByte(Data16.substring(0, 130));
        // Fixed offsets: C1 is chars 0-130, C3 is chars 130-194, and the rest is C2.
        byte[] c3 = Util.hexToByte(Data16.substring(130, 194));
        byte[] c2 = Util.hexToByte(Data16.substring(194));
        SM2 sm2 = SM2.Instance();
        BigInteger userD = new BigInteger(1, privateKey);
        //通过C1实体字节来生成ECPoint
        ECPoint c1 = sm2.ecc_curve.decodePoint(c1Bytes);
        Cipher cipher = new Cipher();
        cipher.Init_dec(userD, c1);
        cipher.Decrypt(c2);
        byte[] c3Computed = new byte[32];
        cipher.Dofinal(c3Computed);
        if (!MessageDigest.isEqual(c3, c3Computed)) {
            throw new IOException("SM2 ciphertext does not match its C3 digest");
        }
        // 返回解密结果
        return c2;
    }
}
