/*
 * Encrypts bytes with an RSA public key supplied as a hex-encoded modulus, and converts between
 * byte arrays and hex strings.
 */
package com.tormelin.ereader.pay.base.impl;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class PayCrypto {
    public static byte[] encryptWithRsa(byte[] content, String pubKeyStr) throws Exception {
        byte[] pubKeyData = hexToBytes(pubKeyStr);
        // Big-endian 0x010001, the common public exponent 65537.
        byte[] receiverExpData = new byte[]{1, 0, 1};
        BigInteger receiverExpInt = new BigInteger(1, receiverExpData);
        // Signum 1 reads the decoded hex as an unsigned modulus, so a leading byte of 0x80 or
        // above is not taken as negative.
        BigInteger receiverModulusInt = new BigInteger(1, pubKeyData);
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(receiverModulusInt, receiverExpInt);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);

        // With PKCS#1 v1.5 padding the input may be at most the modulus length in bytes minus 11.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(content);
    }

    private static byte hexDigitToNibble(char digit) {
        String hexDigits = "0123456789ABCDEF";
        return (byte) hexDigits.indexOf(digit);
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        if (data != null && data.length > 0) {
            for (int i = 0; i < data.length; i++) {
                String v = Integer.toHexString(data[i] & 0xFF);
                // Pads single-digit values, e.g. 0x0A gives "a" and is written as "0a"; output is
                // lower-case.
                if (v.length() < 2) {
                    builder.append(0);
                }
                builder.append(v);
            }
            return builder.toString();
        } else {
            return null;
        }
    }

    public static byte[] hexToBytes(String hs) {
        if (hs == null || hs.equals("")) {
            return null;
        }
        String newStr = hs.toUpperCase();
        // An odd-length string drops its last character: "ABC" gives one byte, 0xAB.
        int sz = newStr.length() / 2;
        char[] cs = newStr.toCharArray();
        byte[] result = new byte[sz];
        for (int i = 0; i < sz; i++) {
            // The high nibble is shifted left and ORed with the low one, e.g. "1F" gives 1<<4 | 15
            // = 31.
            result[i] = (byte) (hexDigitToNibble(cs[i * 2]) << 4 | hexDigitToNibble(cs[i * 2 + 1]));
        }
        return result;
    }

}
