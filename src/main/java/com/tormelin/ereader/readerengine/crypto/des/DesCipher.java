/*
 * Wraps a DES key derived from a string and decrypts whole byte arrays with it in CBC mode with
 * PKCS5 padding.
 */
package com.tormelin.ereader.readerengine.crypto.des;

import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {

	private static String DEFAULT_KEY = "KEY_HERE";
	private Cipher encryptCipher = null;
	private Cipher decryptCipher = null;

	public DesCipher(String strKey) throws Exception {
		Key key = toKey(strKey.getBytes());
		encryptCipher = Cipher.getInstance("DES");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);
		decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// The IV is the key string's UTF-8 bytes truncated or zero-padded to eight, the same bytes
		// toKey keeps.
		decryptCipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(
				Arrays.copyOf(strKey.getBytes("UTF-8"), 8)));
	}

	public DesCipher() throws Exception {
		this(DEFAULT_KEY);
	}

	public byte[] decrypt(byte[] arrB) throws Exception {
		// doFinal throws when the input length is not a multiple of eight or the padding is
		// invalid.
		return decryptCipher.doFinal(arrB);
	}

	// Uses at most the first 8 bytes, zero-padded, as the DES key
	private Key toKey(byte[] arrBit) throws Exception {
		byte[] arrB = new byte[8];
		for (int nI = 0; nI < arrBit.length && nI < arrB.length; nI++) {
			arrB[nI] = arrBit[nI];
		}
		SecretKey oKey = new SecretKeySpec(arrB, "DES");
		return oKey;
	}
}
