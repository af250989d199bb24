/*
 * Turns text into Base64 DES ciphertext through one shared stateless instance. Each call builds
 * its own key and Cipher, so calls from several threads do not share cipher state.
 */
package com.tormelin.ereader.core.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with a caller-supplied key; the first 8 bytes of the key are used.
 */
public final class DESAlgorithm {

    private static final DESAlgorithm INSTANCE = new DESAlgorithm();

    private DESAlgorithm() {
    }

    public static DESAlgorithm getInstance() {
        return INSTANCE;
    }

    /**
     * @return the Base64 (no wrap) of the encrypted UTF-8 text, or "" when encryption fails.
     */
    public String encode(String key, String text) {
        try {
            // Key bytes are UTF-8, so a key shorter than 8 bytes throws here and the call returns
            // "". A null key or text is caught the same way.
            DESKeySpec keySpec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
