package crypto

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DesCipherTest {
    @Test
    fun decryptsWhatDesCbcWithTheKeyAsIvEncrypted() {
        val key = "CHANGEME".toByteArray()
        val plain = "PK chapter archive bytes".toByteArray()
        val wrapped = Cipher.getInstance("DES/CBC/PKCS5Padding").run {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "DES"), IvParameterSpec(key))
            doFinal(plain)
        }
        assertArrayEquals(plain, DesCipher("CHANGEME").decrypt(wrapped))
    }
}
