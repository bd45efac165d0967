/*
 * Tests three helpers apart from the services: SM2Utils encryption in both ciphertext layouts,
 * SPUtil's defaults and typed values, and FileUtil's byte round trip.
 */
package com.galvetor.noticekeeplive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.galvetor.noticekeeplive.bcprov.SM2Utils;
import com.galvetor.noticekeeplive.utils.FileUtil;
import com.galvetor.noticekeeplive.utils.SPUtil;
import com.hdgq.locationlib.bcprov.Util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/** The SM2 helpers, the preferences store and the file store. */
public class StoresTest extends ModuleTestBase {
    @Test
    public void sm2LayoutsRoundTripAndDoNotMix() throws Exception {
        // A new key pair as hex strings, turned into bytes for the calls.
        Map<String, String> keys = SM2Utils.generateKeyPair();
        byte[] publicKey = Util.hexToByte(keys.get("public_key_name"));
        byte[] privateKey = Util.hexToByte(keys.get("private_key_name"));
        // Longer than 32 bytes, so the SM2 key stream needs more than one SM3 block.
        byte[] data = "运单SN1 at 121.47,31.23: a message longer than one 32-byte key block".getBytes(StandardCharsets.UTF_8);

        byte[] c1c2c3 = Util.hexToByte(SM2Utils.encrypt(data, publicKey));
        byte[] c1c3c2 = Util.hexToByte(SM2Utils.encrypt132(data, publicKey));
        // C1 is an uncompressed curve point of 65 bytes (a prefix byte and two 32-byte
        // coordinates), C2 is as long as the data, C3 a 32-byte SM3 digest.
        assertEquals(65 + data.length + 32, c1c2c3.length);
        assertArrayEquals(data, SM2Utils.decrypt(privateKey, c1c2c3));
        assertArrayEquals(data, SM2Utils.decrypt132(privateKey, c1c3c2));
        // Reading C1C2C3 bytes as C1C3C2 takes part of C2 as the digest, so the check must fail
        // with IOException.
        assertThrows(IOException.class, () -> SM2Utils.decrypt132(privateKey, c1c2c3));
        // Index 65 is the first C2 byte in C1C2C3, and the last byte is the last C2 byte in
        // C1C3C2; either flip must break the digest check.
        c1c2c3[65] ^= 1;
        c1c3c2[c1c3c2.length - 1] ^= 1;
        assertThrows(IOException.class, () -> SM2Utils.decrypt(privateKey, c1c2c3));
        assertThrows(IOException.class, () -> SM2Utils.decrypt132(privateKey, c1c3c2));

        // A null key must give null rather than an exception.
        assertNull(SM2Utils.encrypt(data, null));
        assertNull(SM2Utils.decrypt132(null, c1c3c2));
    }

    @Test
    public void spUtilKeepsTypedAndSerializableValuesAndRefusesOthers() {
        SPUtil store = SPUtil.getInstance(app);
        // The defaults of a store with nothing saved yet in this test.
        assertTrue(store.getCurrentRun());
        assertFalse(store.getCloseAllRun());
        assertEquals(5, store.getTime("interval"));
        assertTrue(store.isFirst());

        // One value of each supported primitive type plus a Serializable list, each read back with
        // a default of the same type.
        store.saveParam("s", "text");
        store.saveParam("i", 7);
        store.saveParam("b", true);
        store.saveParam("f", 1.5f);
        store.saveParam("l", 9L);
        ArrayList<String> notes = new ArrayList<>(Arrays.asList("SN1", "SN2"));
        store.saveParam("notes", notes);
        store.setFirst(false);
        assertEquals("text", store.getParam("s", ""));
        assertEquals(7, store.getParam("i", 0));
        assertEquals(true, store.getParam("b", false));
        assertEquals(1.5f, store.getParam("f", 0f));
        assertEquals(9L, store.getParam("l", 0L));
        assertEquals(notes, store.getParam("notes", null));
        assertFalse(store.isFirst());
        assertNull(store.getObject("missing"));

        // A plain Object is neither a supported type nor Serializable, so it must be refused.
        assertThrows(IllegalArgumentException.class, () -> store.saveParam("o", new Object()));
    }

    @Test
    public void fileUtilReadsBackWhatItWroteAndNullForAMissingFile() {
        FileUtil files = FileUtil.getInstance(app);
        // 10000 bytes of value 7 must read back unchanged, and a file never written must read as
        // null.
        byte[] data = new byte[10000];
        Arrays.fill(data, (byte) 7);
        files.writeFileToStorage("notes.bin", data);
        assertArrayEquals(data, files.readBytesFromStorage("notes.bin"));
        assertNull(files.readBytesFromStorage("missing.bin"));
    }
}
