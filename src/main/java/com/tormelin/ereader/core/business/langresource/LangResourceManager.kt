/*
 * Replaces the app's string resources at runtime with a translation file downloaded as JSON. init
 * sets up Restring with an in-memory string repository and ViewPump with the Reword interceptor,
 * and records success in useLangResource. The wrap methods and update all check that flag, and
 * when it is false they pass the context through unchanged or return null. update runs on the IO
 * dispatcher and works in stages: it maps the current locale to a per-language file, asks the
 * server for that file's MD5 and URL, and downloads a new copy when the local hash differs. It
 * then parses the file into a map and gives it to Restring for that locale. init must run first,
 * or nothing else has any effect.
 */
package com.tormelin.ereader.core.business.langresource

import android.content.Context
import android.content.res.Resources
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.CDLanguageUtil
import com.tormelin.ereader.core.business.http.CDCommonApiService
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.http.httpExecute
import com.tormelin.ereader.core.kt.renameInDir
import com.tormelin.ereader.core.util.CipherUtil
import com.tormelin.ereader.core.util.FileUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dev.b3nedikt.reword.RewordInterceptor
import dev.b3nedikt.restring.Restring
import dev.b3nedikt.restring.RestringConfig
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.NodeList

object LangResourceManager {

    /**
     * Strings load synchronously. If any step throws, useLangResource stays false, so later calls
     * leave contexts and resources untouched.
     */
    fun init(context: Context) {
        try {
            Restring.locale = CDLanguageUtil.getLocale(context)
            Restring.init(
                context, RestringConfig.Builder()
                    .loadAsync(false)
                    .stringRepository(
                        LangStringRepository(context, InMemoryStringStorage())
                    ).stringsLoader(
                        EmptyLangProvider
                    ).build()
            )
            ViewPump.init(
                ViewPump.builder()
                    .addInterceptor(RewordInterceptor)
                    .build()
            )

            // This is set only after both Restring and ViewPump have initialized without throwing.
            useLangResource = true
        } catch (e: Exception) {
            e.printStackTrace()
            useLangResource = false
        }
    }

    /**
     * The context is wrapped by Restring first and then by ViewPump, so views inflated from it
     * pass through RewordInterceptor and read Restring's strings. If wrapping fails, the original
     * context is returned.
     */
    fun wrapActivityContext(context: Context): Context {
        return if (useLangResource) {
            try {
                val restringContext = Restring.wrapContext(context)
                ViewPumpContextWrapper.wrap(restringContext)
            } catch (e: Exception) {
                e.printStackTrace()
                context
            }
        } else {
            context
        }
    }

    /**
     * Returns null when the feature is disabled or wrapping fails, so callers must fall back to
     * their own resources.
     */
    fun wrapActivityResources(context: Context): Resources? {
        return if (useLangResource) {
            try {
                Restring.wrapContext(context).resources
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    /**
     * Applies only the Restring wrapper, without the ViewPump layer used by wrapActivityContext.
     */
    fun wrapRestringContext(context: Context): Context {
        return if (useLangResource) {
            try {
                Restring.wrapContext(context)
            } catch (e: Exception) {
                e.printStackTrace()
                context
            }
        } else {
            context
        }
    }

    /**
     * Returns at once if init failed. Every error inside is caught and printed, so a failed update
     * never reaches the caller.
     */
    suspend fun update() {
        if (!useLangResource) {
            return
        }
        withContext(Dispatchers.IO) {
            try {
                val dstDir = CDConstants.baseDirPath + "/lang_resource/"
                val locale = CDLanguageUtil.getLocale(CDApplication.CONTEXT)
                val lang = locale.language
                val country = locale.country
                // Only zh_CN, zh_TW, any en locale, es_ES, pt_PT and fr_FR are supported. For
                // example, en_US gives strings-en.json, while es_MX gives an empty path and no
                // request is made.
                val langFilePath = when {
                    lang == "zh" && country == "CN" -> {
                        "${dstDir}${LANG_RESOURCE_FILE_NAME_PREFIX}zh_CN${LANG_RESOURCE_FILE_NAME_SUFFIX}"
                    }
                    lang == "zh" && country == "TW" -> {
                        "${dstDir}${LANG_RESOURCE_FILE_NAME_PREFIX}zh_TW${LANG_RESOURCE_FILE_NAME_SUFFIX}"
                    }
                    lang == "en" -> {
                        "${dstDir}${LANG_RESOURCE_FILE_NAME_PREFIX}en${LANG_RESOURCE_FILE_NAME_SUFFIX}"
                    }
                    lang == "es" && country == "ES" -> {
                        "${dstDir}${LANG_RESOURCE_FILE_NAME_PREFIX}es${LANG_RESOURCE_FILE_NAME_SUFFIX}"
                    }
                    lang == "pt" && country == "PT" -> {
                        "${dstDir}${LANG_RESOURCE_FILE_NAME_PREFIX}pt${LANG_RESOURCE_FILE_NAME_SUFFIX}"
                    }
                    lang == "fr" && country == "FR" -> {
                        "${dstDir}${LANG_RESOURCE_FILE_NAME_PREFIX}fr${LANG_RESOURCE_FILE_NAME_SUFFIX}"
                    }
                    else -> ""
                }
                if (langFilePath.isEmpty()) {
                    return@withContext
                }

                val langFile = File(langFilePath)
                val status = httpExecute {
                    CDHttpRequest.getApiService(LangResourceApiService::class.java)
                        .getLangResource(CDHttpRequest.createRequestBody())
                }
                // Any result other than Success leaves data null. The download is then skipped,
                // but an existing local file is still loaded below.
                val data = (status as? RequestResult.Success)?.value
                val fileMD5 = data?.strFileMD5
                val url = data?.strResourceUrl
                // Downloads only when the server sent both a non-blank MD5 and a non-blank URL,
                // and the local file's hash differs from the server's.
                if (data != null
                    && !data.strFileMD5.isNullOrBlank()&&!data.strResourceUrl.isNullOrBlank()&&
                    CipherUtil.md5File(langFile) != fileMD5
                ) {
                    // Writes to a sibling file ending in .downloading, so a failed download leaves
                    // the current file in place.
                    val success = downloadFile(url!!, "$langFilePath.downloading")
                    if (success) {
                        // Only the bare file name is passed to renameInDir, and the old file is
                        // deleted before the rename.
                        val tempFilePath = langFile.name
                        langFile.delete()
                        val newFile = File("$langFilePath.downloading")
                        newFile.renameInDir(tempFilePath)
                    }
                }
                // When there is no file, either cached or just downloaded, there is nothing to
                // load for this locale.
                if (!langFile.exists()) {
                    return@withContext
                }
                try {
                    // The file must be a flat JSON object that maps string keys to string values.
                    val stringsMap = Gson().fromJson<HashMap<String, String>>(
                        InputStreamReader(FileInputStream(langFile)),
                        object : TypeToken<HashMap<String, String>>() {}.type
                    )
                    // A null or empty map leaves whatever Restring already holds for this locale
                    // unchanged.
                    if (stringsMap != null && stringsMap.isNotEmpty()) {
                        Restring.putStrings(locale, stringsMap)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A file that fails to parse is deleted, so it is not read again on the next
                    // update.
                    langFile.delete()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Deletes any earlier file at the path, creates the parent directories, and copies the
     * response body in 1 KB chunks. Returns true only after the whole stream is copied. On an
     * exception the partial file is deleted and false is returned. A null response body also gives
     * false.
     */
    private suspend fun downloadFile(downloadUrl: String, savedFilePath: String) = withContext(Dispatchers.IO) {
        var result = false
        var downloadFile: File? = null
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            downloadFile = File(savedFilePath)
            if (downloadFile.exists()) {
                downloadFile.delete()
            }
            if (!downloadFile.parentFile.exists()) {
                downloadFile.parentFile.mkdirs()
            }
            downloadFile.createNewFile()
            val responseBody = CDHttpRequest.getApiService(CDCommonApiService::class.java)
                .download(downloadUrl)
            if (responseBody == null) {
                return@withContext false
            }
            inputStream = responseBody.byteStream()
            outputStream = FileOutputStream(downloadFile!!)
            val totalSize = responseBody.contentLength()
            val buffer = ByteArray(1024) // 1KB
            var numRead = inputStream.read(buffer)
            while (numRead != -1) {
                outputStream.write(buffer, 0, numRead)
                numRead = inputStream.read(buffer)
            }
            result = true
        } catch (t: Exception) {
            t.printStackTrace()
            try {
                downloadFile?.delete()
            } catch (t1: Exception) {
                t1.printStackTrace()
            }
            result = false
        } finally {
            FileUtil.close(inputStream)
            FileUtil.close(outputStream)
        }
        result
    }

    /**
     * Reads a strings XML file and maps each string element's name attribute to the value of its
     * first child node, using "" when the element is empty. If a name repeats, the last one wins.
     * On a parse error it returns whatever entries were collected up to that point, which may be
     * none.
     */
    private fun parseStringsXmlFile(xmlFilePath: String): HashMap<String, String> {
        val stringsMap = HashMap<String, String>()
        try {
            val dbFactory = DocumentBuilderFactory.newInstance()
            val dBuilder = dbFactory.newDocumentBuilder()
            val doc: Document = dBuilder.parse(File(xmlFilePath))

            // Normalizing merges adjacent text nodes, so the first child holds the text as one
            // node.
            doc.getDocumentElement().normalize()

            val nList: NodeList = doc.getElementsByTagName("string")
            for (temp in 0 until nList.length) {
                val nNode = nList.item(temp) as Element
                val nameAttr = nNode.getAttribute("name")
                val valueAttr = nNode.firstChild?.nodeValue ?: ""
                stringsMap[nameAttr] = valueAttr
            }
        } catch (t: Exception) {
            t.printStackTrace()
        }
        return stringsMap
    }

    /**
     * Written only by init and read by every other public method to decide whether to do anything.
     */
    var useLangResource = false
    /**
     * The file name is the prefix, then the locale tag, then the suffix; for example,
     * strings-zh_TW.json.
     */
    const val LANG_RESOURCE_FILE_NAME_PREFIX="strings-"
    const val LANG_RESOURCE_FILE_NAME_SUFFIX = ".json"
    const val ACTION_ID_LANG_RESOURCE_DOWNLOAD = 1300
}
