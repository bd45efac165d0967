package com.hdgq.locationlib.bcprov;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;

/**
 * Stand-in for the freight platform's location SDK (not served by any registry): SM2 public-key
 * encryption as the standard (GB/T 32918.4) gives it. From the shared point (x2, y2) the key
 * stream is SM3(x2 || y2 || ct) for ct = 1, 2, ..., C2 = M xor that stream and
 * C3 = SM3(x2 || M || y2). Encrypt and Decrypt work in place; Dofinal writes C3.
 */
public class Cipher {
    private final SM3Digest c3Digest = new SM3Digest();
    private final byte[] stream = new byte[32];
    private byte[] x2;
    private byte[] y2;
    private int counter;
    private int used;

    private void reset(ECPoint shared) {
        shared = shared.normalize();
        x2 = BigIntegers.asUnsignedByteArray(32, shared.getAffineXCoord().toBigInteger());
        y2 = BigIntegers.asUnsignedByteArray(32, shared.getAffineYCoord().toBigInteger());
        c3Digest.reset();
        c3Digest.update(x2, 0, x2.length);
        counter = 1;
        nextKey();
    }

    private void nextKey() {
        SM3Digest kdf = new SM3Digest();
        kdf.update(x2, 0, x2.length);
        kdf.update(y2, 0, y2.length);
        kdf.update((byte) (counter >>> 24));
        kdf.update((byte) (counter >>> 16));
        kdf.update((byte) (counter >>> 8));
        kdf.update((byte) counter);
        kdf.doFinal(stream, 0);
        counter++;
        used = 0;
    }

    private void xor(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            if (used == stream.length) nextKey();
            data[i] ^= stream[used++];
        }
    }

    /** Picks k, returns C1 = kG and keeps k times the user's public key. */
    public ECPoint Init_enc(SM2 sm2, ECPoint userKey) {
        AsymmetricCipherKeyPair key = sm2.ecc_key_pair_generator.generateKeyPair();
        BigInteger k = ((ECPrivateKeyParameters) key.getPrivate()).getD();
        ECPoint c1 = ((ECPublicKeyParameters) key.getPublic()).getQ();
        reset(userKey.multiply(k));
        return c1;
    }

    public void Encrypt(byte[] data) {
        c3Digest.update(data, 0, data.length);
        xor(data);
    }

    public void Init_dec(BigInteger userD, ECPoint c1) {
        reset(c1.multiply(userD));
    }

    public void Decrypt(byte[] data) {
        xor(data);
        c3Digest.update(data, 0, data.length);
    }

    public void Dofinal(byte[] c3) {
        c3Digest.update(y2, 0, y2.length);
        c3Digest.doFinal(c3, 0);
    }
}
