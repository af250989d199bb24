/*
 * Builds DES ciphers from a string key using at most its first eight bytes. decrypt uses only
 * decryptCipher, which runs CBC with PKCS5 padding. Its IV comes from the same key bytes, because
 * toKey on the same string gives the same eight bytes.
 */
package crypto;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
    public Cipher encryptCipher = null;  
    public Cipher decryptCipher = null;  
      
    public DesCipher(String strKey) throws Exception {  
        Key key = toKey(strKey.getBytes());  
          
        encryptCipher = Cipher.getInstance("DES");  
        encryptCipher.init(Cipher.ENCRYPT_MODE, key);  
        
        decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(toKey(strKey.getBytes("UTF-8")).getEncoded());  
        decryptCipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);

    }  
  
    public final Key toKey(byte[] key) throws Exception {  
        // Shorter keys are zero-padded and longer ones truncated; for example, a 3-byte key gives
        // three key bytes followed by five zero bytes.
        byte[] _key = new byte[8];  
        for (int i = 0; i < key.length && i< _key.length; i++) {  
            _key[i] = key[i];  
        }  
        SecretKeySpec ks = new SecretKeySpec(_key, "DES");  
        return ks;  
    }  
      
    public byte[] decrypt(byte[] data) throws Exception {  
        return decryptCipher.doFinal(data);  
    }  
}
