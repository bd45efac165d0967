package com.hdgq.locationlib.bcprov;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.math.ec.ECCurve;

import java.security.SecureRandom;

/**
 * Stand-in for the freight platform's location SDK (not served by any registry): the standard
 * SM2 curve sm2p256v1, taken from Bouncy Castle, with its key-pair generator.
 */
public class SM2 {
    public final ECCurve ecc_curve;
    public final ECKeyPairGenerator ecc_key_pair_generator;

    private SM2() {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        ecc_curve = x9.getCurve();
        ecc_key_pair_generator = new ECKeyPairGenerator();
        ecc_key_pair_generator.init(new ECKeyGenerationParameters(
                new ECDomainParameters(ecc_curve, x9.getG(), x9.getN(), x9.getH()), new SecureRandom()));
    }

    public static SM2 Instance() {
        return new SM2();
    }
}
