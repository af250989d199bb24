/*
 * Tests the chapter-file chain: a zip holding one text entry is unpacked by
 * ChapterUtil.unzipDownloadedFile, kept on disk in a form that differs from its plaintext, and
 * decoded back by ChapterUtil.readFileText. The extract helper builds the zip, optionally wraps
 * it, unpacks it and checks where the result lands. Tests cover GBK, UTF-8 and BOM-prefixed UTF-16
 * text, the reported plaintext length, a DES-wrapped zip, and a download served by a local
 * BackendServer.
 */
package com.tormelin.ereader.readerengine

import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.readerengine.core.ChapterUtil
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.downloadChapterFile
import com.tormelin.ereader.server.BackendServer
import fileio.TextFileReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.charset.Charset
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// The chapter file chain: zip → extracted and kept encrypted → read back in its detected charset.
@RunWith(RobolectricTestRunner::class)
class ChapterFileTest {
    private lateinit var dir: File

    @Before
    fun setUp() {
        // The static contexts are assigned and CDConstants initialised before any ChapterUtil call
        // resolves a directory.
        val app = RuntimeEnvironment.getApplication()
        CDApplication.CONTEXT = app
        CDApplication.RESOURCE_CONTEXT = app
        CDConstants.init(app)
        // Wiping and recreating the folder lets each test start without leftover chapter or zip
        // files.
        dir = File(ChapterUtil.getDownloadDir(), "test").apply { deleteRecursively(); mkdirs() }
    }

    /**
     * Builds a one-entry zip named after chapterId, passes its bytes through wrap (identity by
     * default), unpacks it into the "test" folder and returns the extracted path.
     */
    private fun extract(chapterId: String, bytes: ByteArray, wrap: (ByteArray) -> ByteArray = { it }): String {
        val zip = File(dir, "$chapterId.zip")
        val zipped = ByteArrayOutputStream()
        ZipOutputStream(zipped).use { it.putNextEntry(ZipEntry("$chapterId.txt")); it.write(bytes); it.closeEntry() }
        zip.writeBytes(wrap(zipped.toByteArray()))
        // The !! makes a null result fail the test at once.
        val path = ChapterUtil.unzipDownloadedFile(zip.path, chapterId, "test", "")!!
        assertFalse("the zip is removed", zip.exists())
        assertEquals(File(dir, "$chapterId.txt").path, path)
        // The stored bytes must differ from the plaintext, so the reader has to decode them.
        assertFalse("kept encrypted", File(path).readBytes().contentEquals(bytes))
        return path
    }

    @Test
    fun longGbkChapterReadsBackWhole() {
        // longer than one read buffer, so lines cross block boundaries
        val text = (1..1500).joinToString("") { "第${it}行：炉子已经冷了三天，莉娜听见它在呼吸。\n" }
        // Each line has 21 double-byte GBK characters (42 bytes), plus its digits and a newline,
        // so 1500 lines come to at least 66,000 bytes.
        val path = extract("11", text.toByteArray(Charset.forName("GBK")))

        assertEquals(text, ChapterUtil.readFileText(path))
    }

    @Test
    fun utf8AndUtf16ChaptersAreDecoded() {
        val text = "The furnace had been cold for three days.\n“Who is there?” Lina asked.\n"
        assertEquals(text, ChapterUtil.readFileText(extract("12", text.toByteArray(Charsets.UTF_8))))

        // A little-endian byte-order mark (FF FE) precedes the UTF-16LE text.
        val utf16 = byteArrayOf(0xFF.toByte(), 0xFE.toByte()) + text.toByteArray(Charsets.UTF_16LE)
        // A leading U+FEFF is stripped in case the decoder keeps the mark as a character.
        assertEquals(text, ChapterUtil.readFileText(extract("13", utf16)).removePrefix("\uFEFF"))
    }

    @Test
    fun aChapterFileReportsTheLengthItHolds() {
        val bytes = "The furnace had been cold for three days.\n".toByteArray()
        val reader = TextFileReader(extract("15", bytes), "r")

        // The 42-byte plaintext length is expected, not the size of the stored form.
        assertEquals(bytes.size.toLong(), reader.length())
        reader.close()
    }

    @Test
    fun desWrappedZipIsUnwrappedWithTheCodesKey() {
        val text = "A chapter shipped inside a DES-wrapped zip.\n"
        val key = "CHANGEME".toByteArray()
        // Encrypts the whole zip and puts the ASCII bytes "DES" in front of the ciphertext.
        val des = { zip: ByteArray ->
            "DES".toByteArray() + Cipher.getInstance("DES/CBC/PKCS5Padding").run {
                // The same eight key bytes serve as both key and IV.
                init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "DES"), IvParameterSpec(key))
                doFinal(zip)
            }
        }
        assertEquals(text, ChapterUtil.readFileText(extract("14", text.toByteArray(), des)))
    }

    @Test
    fun chapterDownloadedFromServerIsReadable() = runBlocking {
        // Port 0 lets the server take any free port, so calls use server.baseUrl().
        val server = BackendServer.start(0)
        try {
            // Both the component config and CDHttpRequest point at the local server so requests
            // reach it.
            CDComponent.init(RuntimeEnvironment.getApplication(), CDComponentConfigs().setAppKey(CDConstants.APP_KEY).setHttpBaseUrl(server.baseUrl()), false)
            CDHttpRequest.setBaseUrl(server.baseUrl())
            val result = BookRepository().downloadChapterFile("1001", "100101", server.baseUrl() + "download/1001/100101.zip")

            // A result other than Success fails here with a ClassCastException.
            val path = (result as RequestResult.Success).value
            assertEquals(ChapterUtil.getChapterPath("1001", "100101"), path)
            assertTrue(ChapterUtil.readFileText(path).contains("The furnace had been cold for three days when Lina heard it breathe."))
        } finally {
            server.close()
        }
    }
}
