/*
 * Manages the app's interface language by mapping numeric language ids to locales, language codes
 * and book-language ids, choosing a built-in language from the package name, and keeping
 * downloaded string and picture overrides in step with a server. init must run before the other
 * methods so that mBuiltInLangId and mCurrentLangId reflect the package and the stored preference.
 * initRemoteResourceFile loads the cached JSON strings, asks the server for checksums and reloads
 * if needed. tryChangeLanguageResource switches the current id, fetches and applies that
 * language's files, and restores the old id if any step fails. All files live under
 * CDConstants.baseDirPath + "/lang_resource/" and are named by language id, and the lookup tables
 * are filled once in the object's init block.
 */
package com.tormelin.ereader.core.business.langresource

import android.content.Context
import com.tormelin.component.core.CDComponent
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.languageresource.CDLanguageResourceManager
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader.core.kt.renameInDir
import com.tormelin.ereader.core.component.util.AppInfoUtils
import com.tormelin.ereader.core.util.CipherUtil
import com.tormelin.ereader.core.util.ZipUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dev.b3nedikt.restring.Restring
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.w3c.dom.Element

object CDLanguageBizManager {
    /**
     * Book-language ids used by books, translated to LANG_ID values by getLangIdFromBookLangId
     * through mBookIdToLangIdMap; they do not equal the LANG_ID numbers, and neither Chinese
     * variant has one.
     */
    const val BOOK_ID_BENGALI = 448
    const val BOOK_ID_HINDI = 447
    const val BOOK_ID_FILIPINO = 445
    const val BOOK_ID_KOREAN = 436
    const val BOOK_ID_VIETNAMESE = 435
    const val BOOK_ID_THAI = 433
    const val BOOK_ID_ARABIC = 415
    const val BOOK_ID_INDONESIAN = 414
    const val BOOK_ID_ITALIAN = 413
    const val BOOK_ID_GERMAN = 412
    const val BOOK_ID_JAPANESE = 419
    const val BOOK_ID_RUSSIAN = 418
    const val BOOK_ID_FRENCH = 410
    const val BOOK_ID_PORTUGUESE = 409
    const val BOOK_ID_ENGLISH = 322
    const val BOOK_ID_SPANISH = 375
    /**
     * Sentinel stored in preferences when no language has been chosen yet; init replaces it with
     * the built-in id on first run.
     */
    const val LANG_ID_UNKNOWN = -1
    /**
     * Ids 1 to 18 are the keys of the lookup maps and the suffix of every cached file name, so
     * French (6) uses strings-6.json, res-6 and res-checksum-6.
     */
    const val LANG_ID_SIMPLIFIED_CHINESE = 1
    const val LANG_ID_TRADITIONAL_CHINESE = 2
    const val LANG_ID_ENGLISH = 3
    const val LANG_ID_SPANISH = 4
    const val LANG_ID_PORTUGUESE = 5
    const val LANG_ID_FRENCH = 6
    const val LANG_ID_RUSSIAN = 7
    const val LANG_ID_ITALIAN = 8
    const val LANG_ID_JAPANESE = 9
    const val LANG_ID_ARABIC = 10
    const val LANG_ID_INDONESIAN = 11
    const val LANG_ID_THAI = 12
    const val LANG_ID_VIETNAMESE = 13
    const val LANG_ID_KOREAN = 14
    const val LANG_ID_FILIPINO = 15
    const val LANG_ID_GERMAN = 16
    const val LANG_ID_HINDI = 17
    const val LANG_ID_BENGALI = 18
    /**
     * Locales without a ready-made Locale constant are built from ISO codes; Indonesian uses the
     * legacy code "in", which matches its entry in mLangIdToLanguageCodeMap.
     */
    val LANG_SIMPLIFIED_CHINESE : Locale = Locale.SIMPLIFIED_CHINESE
    val LANG_TRADITIONAL_CHINESE : Locale = Locale.TRADITIONAL_CHINESE
    val LANG_ENGLISH : Locale = Locale.ENGLISH
    val LANG_SPANISH : Locale = Locale("es")
    val LANG_PORTUGUESE : Locale = Locale("pt")
    val LANG_FRENCH : Locale = Locale.FRENCH
    val LANG_RUSSIAN : Locale = Locale("ru")
    val LANG_JAPANESE : Locale = Locale.JAPANESE
    val LANG_INDONESIAN : Locale = Locale("in")
    val LANG_THAI : Locale = Locale("th")
    val LANG_VIETNAMESE : Locale = Locale("vi")
    val LANG_KOREAN : Locale = Locale.KOREAN
    val LANG_FILIPINO : Locale = Locale("fil")
    val LANG_GERMAN : Locale = Locale.GERMAN
    val LANG_ITALIAN : Locale = Locale.ITALIAN
    val LANG_ARABIC : Locale = Locale("ar")
    val LANG_HINDI : Locale = Locale("hi")
    val LANG_BENGALI : Locale = Locale("bn")
    /**
     * Language compiled into this package, set by init from the package name; it stays English
     * until init runs, and the built-in language never gets downloaded picture overrides.
     */
    private var mBuiltInLangId : Int = LANG_ID_ENGLISH
    private var mBuiltInLocale : Locale = LANG_ENGLISH
    /**
     * Language the user has selected; init and changeLangId keep it equal to
     * SettingsPreferencesHelper.currentLangId.
     */
    private var mCurrentLangId = LANG_ID_ENGLISH
    /**
     * Filled in the init block and read only by isSupportedLangId.
     */
    private val mSupportedLangIdList = ArrayList<Int>()
    private val mLangIdToLanguageCodeMap = HashMap<Int, String>()
    private val mLangIdToLocaleMap = HashMap<Int, Locale>()
    private val mBookIdToLangIdMap = HashMap<Int, Int>()
    /**
     * Returned as-is by getSupportedLocales, so every caller receives this same list instance
     * rather than a copy.
     */
    private val supportedLocales = arrayListOf(
        LANG_SIMPLIFIED_CHINESE,
        LANG_TRADITIONAL_CHINESE,
        LANG_ENGLISH,
        LANG_SPANISH,
        LANG_PORTUGUESE,
        LANG_FRENCH,
        LANG_RUSSIAN,
        LANG_JAPANESE,
        LANG_INDONESIAN,
        LANG_THAI,
        LANG_VIETNAMESE,
        LANG_KOREAN,
        LANG_FILIPINO,
        LANG_GERMAN,
        LANG_ITALIAN,
        LANG_ARABIC,
        LANG_HINDI,
        LANG_BENGALI
    )

    /**
     * Applies the cached strings first, so overrides are in place even if the network fails, then
     * checks the server. It reloads only when the check returns true, which also happens when the
     * cached MD5 already matched and nothing was downloaded. It does nothing when language
     * resources are disabled.
     */
    suspend fun initRemoteResourceFile() {
        if (!CDLanguageResourceManager.isUseLangResource()) {
            return
        }
        withContext(Dispatchers.IO) {
            useLocalRemoteResource(mCurrentLangId)
            val updated = checkUpdateRemoteResource(mCurrentLangId)
            if (updated) {
                useLocalRemoteResource(mCurrentLangId)
            }
        }
    }

    /**
     * Unmatched package names fall back to English. The preference is read only after the built-in
     * id is known, because an unset preference is filled with that id.
     */
    fun init(context: Context) {
        when (context.packageName) {
            "com.tormelin.ereader3" -> {
                mBuiltInLangId = LANG_ID_SIMPLIFIED_CHINESE
                mBuiltInLocale = LANG_SIMPLIFIED_CHINESE
            }

            "com.tormelin.ereader3.tww" -> {
                // For this package the built-in language is traditional Chinese unless the app
                // locale is exactly Chinese/China without a Hant script. For example, zh-CN gives
                // simplified, while zh-Hant-CN, zh-TW and en-US all give traditional.
                val appFirstLocale = AppInfoUtils.getLocale()
                if (appFirstLocale.script.equals("hant", true) || appFirstLocale.language != LANG_SIMPLIFIED_CHINESE.language || appFirstLocale.country != LANG_SIMPLIFIED_CHINESE.country) {
                    mBuiltInLangId = LANG_ID_TRADITIONAL_CHINESE
                    mBuiltInLocale = LANG_TRADITIONAL_CHINESE
                } else {
                    mBuiltInLangId = LANG_ID_SIMPLIFIED_CHINESE
                    mBuiltInLocale = LANG_SIMPLIFIED_CHINESE
                }
            }

            "com.tormelin.ereader3.es" -> {
                mBuiltInLangId = LANG_ID_SPANISH
                mBuiltInLocale = LANG_SPANISH
            }

            "com.tormelin.ereader3.pt" -> {
                mBuiltInLangId = LANG_ID_PORTUGUESE
                mBuiltInLocale = LANG_PORTUGUESE
            }

            "com.tormelin.ereader3.fr" -> {
                mBuiltInLangId = LANG_ID_FRENCH
                mBuiltInLocale = LANG_FRENCH
            }

            "com.tormelin.ereader3.ru" -> {
                mBuiltInLangId = LANG_ID_RUSSIAN
                mBuiltInLocale = LANG_RUSSIAN
            }

            "com.tormelin.ereader3.ja" -> {
                mBuiltInLangId = LANG_ID_JAPANESE
                mBuiltInLocale = LANG_JAPANESE
            }

            "com.tormelin.ereader3.id" -> {
                mBuiltInLangId = LANG_ID_INDONESIAN
                mBuiltInLocale = LANG_INDONESIAN
            }

            "com.tormelin.ereader3.th" -> {
                mBuiltInLangId = LANG_ID_THAI
                mBuiltInLocale = LANG_THAI
            }

            "com.tormelin.ereader3.en" -> {
                mBuiltInLangId = LANG_ID_ENGLISH
                mBuiltInLocale = LANG_ENGLISH
            }

            else -> {
                mBuiltInLangId = LANG_ID_ENGLISH
                mBuiltInLocale = LANG_ENGLISH
            }
        }
        // On first launch the built-in id is written back so later reads return a real id instead
        // of LANG_ID_UNKNOWN.
        val currentLangId = SettingsPreferencesHelper.currentLangId
        if (currentLangId == LANG_ID_UNKNOWN) {
            SettingsPreferencesHelper.currentLangId = mBuiltInLangId
            mCurrentLangId = mBuiltInLangId
        } else {
            mCurrentLangId = currentLangId
        }
    }

    /**
     * Wraps the context with the built-in locale, not the locale of mCurrentLangId; if updating
     * throws anything, the original context is returned unchanged.
     */
    fun setAppLanguage(context: Context) : Context {
        return try {
            AppInfoUtils.updateLocale(context, getBuiltInLocale())
        } catch (e: Throwable) {
            e.printStackTrace()
            context
        }
    }

    /**
     * Updates memory, preferences, the component's lang id and the analytics common properties in
     * that order. It always returns true, so the first check in tryChangeLanguageResource always
     * passes.
     */
    internal fun changeLangId(langId: Int): Boolean {
        mCurrentLangId = langId
        SettingsPreferencesHelper.currentLangId = langId
        CDComponent.getInstance().setLangId(mCurrentLangId)
        SensorsDataHelper.ensureCommonProperties()
        return true
    }

    /**
     * Reads an Android-style strings XML into a name-to-text map using only each element's first
     * child node, so an empty element maps to "" and a repeated name keeps its last value. A parse
     * error is printed and whatever was collected before it is returned.
     */
    private fun parseStringsXmlFile(filePath: String) : HashMap<String, String> {
        val result = HashMap<String, String>()
        try {
            val dbFactory = DocumentBuilderFactory.newInstance()
            val dBuilder = dbFactory.newDocumentBuilder()
            val xmlFile = File(filePath)
            val doc = dBuilder.parse(xmlFile)
            doc.documentElement.normalize()
            val nList = doc.getElementsByTagName("string")
            for (i in 0 until nList.length) {
                // getElementsByTagName returns only elements, so this cast holds for every item.
                val nNode = nList.item(i) as Element
                val key = nNode.getAttribute("name")
                val value = nNode.firstChild?.nodeValue ?: ""
                result[key] = value
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Remembers the old id, switches to the target, refreshes its files from the server and then
     * loads them. If the check or the load returns false, changeLangId runs again with the old id,
     * restoring memory, preferences and component state. When language resources are disabled,
     * checkUpdateRemoteResource returns false, so the switch is always rolled back.
     */
    suspend fun tryChangeLanguageResource(targetLangId: Int): Boolean {
        return withContext(Dispatchers.IO){
            val curLangId = getCurrentLangId()
            var result = changeLangId(targetLangId)
            if (result) {
                result = checkUpdateRemoteResource(targetLangId)
                if (result) {
                    result = useLocalRemoteResource(targetLangId)
                }
            }
            if (result) {
                // Rebuilds the shared resource context so lookups made after the switch see the
                // newly loaded strings.
                CDApplication.RESOURCE_CONTEXT = CDLanguageResourceManager.wrapRestringContext(CDApplication.CONTEXT)
            } else {
                changeLangId(curLangId)
            }
            result
        }
    }
    /**
     * Reads strings-<id>.json as a flat JSON object of string keys to string values and gives it
     * to Restring under the built-in locale, not the target locale. It returns false when the file
     * is missing or unreadable. Picture overrides are applied only after the strings load
     * successfully.
     */
    suspend fun useLocalRemoteResource(targetLangId: Int): Boolean {
        if (!CDLanguageResourceManager.isUseLangResource()) {
            return false
        }
        return withContext(Dispatchers.IO) {
            var result = false
            val remoteStrFilePath = getStrFilePath(targetLangId)
            val remoteStrFile = File(remoteStrFilePath)
            if (remoteStrFile.exists()) {
                var input: InputStreamReader? = null
                try {
                    val fis = FileInputStream(remoteStrFile)
                    input = InputStreamReader(fis)
                    val gson = Gson()
                    val keyValue = gson.fromJson<HashMap<String, String>>(
                        input,
                        object : TypeToken<HashMap<String, String>>() {}.type
                    )
                    Restring.putStrings(getBuiltInLocale(), keyValue)
                    result = true
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Removes the unreadable cache file so it is not parsed again on the next
                    // load.
                    remoteStrFile.delete()
                } finally {
                    try {
                        input?.close()
                    } catch (_: Exception) {
                    }
                }
            }

            // Drops any earlier picture override first, so the built-in language or a failed
            // string load ends with no override at all.
            CDLanguageResourceManager.clearLocaleCDResource()
            if (result && targetLangId != getBuiltInLangId()) {
                try {
                    val localeDrawablePath = getResDirPath(targetLangId)
                    if (File(localeDrawablePath).exists()) {
                        CDLanguageResourceManager.setLocaleDrawableFilePath(CDApplication.INSTANCE, localeDrawablePath)
                    }
                } catch (_: Exception) {
                }
            }
            result
        }
    }

    /**
     * Works in two phases. The strings phase alone decides the return value. The picture phase
     * that follows is best-effort: its failures are swallowed and never change the result.
     */
    suspend fun checkUpdateRemoteResource(targetLangId: Int): Boolean {
        if (!CDLanguageResourceManager.isUseLangResource()) {
            return false
        }
        return withContext(Dispatchers.IO) {
            // A failure to create the directory or to run the request returns false before any
            // file is touched.
            val resp = try {
                val dirPath = CDConstants.baseDirPath + "/lang_resource/"
                val dir = File(dirPath)
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                ReaderHttpRequest.httpExecute {
                    CDHttpRequest.getApiService(LangResourceApiService::class.java).getLangResource(
                        CDHttpRequest.createRequestBody()
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext false
            }

            var result = false
            // Any non-Success response gives a null status, which leaves result false and skips
            // the picture phase.
            val langResourceStatus : LangResourceStatus? = (resp as? RequestResult.Success)?.value
            try {
                if (null != langResourceStatus
                    && !langResourceStatus.strFileMD5.isNullOrBlank()
                    && !langResourceStatus.strResourceUrl.isNullOrBlank())
                {
                    val remoteStrFilePath = getStrFilePath(targetLangId)
                    val remoteStrFileMD5 = CipherUtil.md5File(File(remoteStrFilePath))
                    // A matching MD5 means the cached strings file is current, so true is returned
                    // without downloading.
                    if (remoteStrFileMD5 == langResourceStatus.strFileMD5) {
                        result = true
                    } else {
                        // Downloads to a ".downloading" sibling so a partial or wrong download
                        // never overwrites the working file; the rename happens only after the MD5
                        // check passes.
                        val tempFile = remoteStrFilePath + ".downloading"
                        val dataResult = ReaderHttpRequest.downloadFile(
                            langResourceStatus.strResourceUrl,
                            tempFile
                        )
                        if (dataResult) {
                            val tempFileObj = File(tempFile)
                            if (CipherUtil.md5File(tempFileObj) == langResourceStatus.strFileMD5) {
                                val remoteFile = File(remoteStrFilePath)
                                val remoteFileName = remoteFile.name
                                // The old file is deleted first, because renameInDir does not
                                // replace an existing target.
                                remoteFile.delete()
                                tempFileObj.renameInDir(remoteFileName)
                                result = true
                            } else {
                                // A downloaded file with the wrong MD5 is removed, and result
                                // stays false.
                                tempFileObj.delete()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception in the strings phase, including while hashing or renaming, makes
                // the whole call report false.
                result = false
            }

            // A do/while(false) block is used so each failed step can break straight out to the
            // final return.
            do {
                if (!result) {
                    break
                }

                // The built-in language uses packaged pictures, so no zip is fetched for it.
                if (targetLangId == getBuiltInLangId()) {
                    break
                }

                try {
                    if (null == langResourceStatus)
                        break

                    // The paths start empty and are filled inside a try; if building them throws,
                    // the picture phase is skipped.
                    var remoteResCheckSumFilePath = ""
                    var remoteResFileDirPath = ""
                    try {
                        remoteResCheckSumFilePath = getResCheckSumFilePath(targetLangId)
                        remoteResFileDirPath = getResDirPath(targetLangId)
                    } catch (_: Exception) {
                        break
                    }

                    // Pictures are processed only when the server supplies both an MD5 and a URL
                    // for them.
                    if (!langResourceStatus.picFileMD5.isNullOrBlank()
                        && !langResourceStatus.picResourceUrl.isNullOrBlank()) {
                        // 通过比较本地资源校验 CheckSum 文件和远程校验和来判断是否下载新的资源文件
                        var needUpdateDrawableZipFile = false
                        // The checksum file holds the MD5 of the last zip that unpacked
                        // successfully. On first run it is created empty, and "" differs from any
                        // non-blank MD5, which forces a download. If reading fails, the update is
                        // skipped.
                        try {
                            var localResCheckSum = ""
                            val remoteResCheckSumFile = File(remoteResCheckSumFilePath)
                            if (!remoteResCheckSumFile.exists()) {
                                remoteResCheckSumFile.parentFile?.mkdirs()
                                remoteResCheckSumFile.createNewFile()
                            }
                            localResCheckSum = remoteResCheckSumFile.readText()
                            if (localResCheckSum != langResourceStatus.picFileMD5) {
                                needUpdateDrawableZipFile = true
                            }
                        } catch (_: Exception) {
                            needUpdateDrawableZipFile = false
                        }

                        if (!needUpdateDrawableZipFile) {
                            break
                        }

                        val destDrawableFilePath = remoteResFileDirPath
                        // The zip is downloaded next to the target directory, for example
                        // res-6.downloading for French.
                        val tempFile = destDrawableFilePath + ".downloading"
                        val dataResult = ReaderHttpRequest.downloadFile(
                            langResourceStatus.picResourceUrl,
                            tempFile
                        )
                        val tempFileObj = File(tempFile)
                        if (!dataResult) {
                            break
                        }
                        if (CipherUtil.md5File(tempFileObj) != langResourceStatus.picFileMD5) {
                            tempFileObj.delete()
                            break
                        }
                        // The old directory is removed before unpacking so files missing from the
                        // new zip do not linger.
                        File(destDrawableFilePath).let { if (it.exists()) it.deleteRecursively() }
                        val remoteResCheckSumFile = File(remoteResCheckSumFilePath)
                        // The checksum is cleared before unpacking, so an interrupted unpack
                        // leaves a mismatch and the next check downloads again.
                        remoteResCheckSumFile.writeText("")
                        try {
                            try {
                                // The checksum is written only after a successful unpack. On
                                // failure, the half-filled directory is deleted and the checksum
                                // is reset to "".
                                ZipUtil.UnZipFolder(tempFileObj.absolutePath, destDrawableFilePath)
                                remoteResCheckSumFile.writeText(langResourceStatus.picFileMD5)
                            } catch (_: Exception) {
                                try {
                                    val dir = File(destDrawableFilePath)
                                    dir.deleteRecursively()
                                } catch (_: Exception) {
                                }
                                remoteResCheckSumFile.writeText("")
                            }
                        } finally {
                            // The zip is deleted whether unpacking succeeded or failed.
                            tempFileObj.delete()
                        }
                    }
                } catch (_: Exception) {
                }
            } while (false)

            // This value reflects only the strings phase.
            result
        }
    }

    /**
     * For example, id 6 gives baseDirPath + "/lang_resource/strings-6.json".
     */
    private fun getStrFilePath(targetLangId: Int) : String {
        return CDConstants.baseDirPath +
                "/lang_resource/strings-" + targetLangId + ".json"
    }

    /**
     * Directory holding the unpacked picture zip for a language, for example res-6.
     */
    private fun getResDirPath(targetLangId: Int) : String {
        return CDConstants.baseDirPath +
                "/lang_resource/res-" + targetLangId
    }

    /**
     * Plain-text file holding the MD5 of the last unpacked picture zip for that language.
     */
    private fun getResCheckSumFilePath(targetLangId: Int) : String {
        return CDConstants.baseDirPath +
                "/lang_resource/res-checksum-" + targetLangId
    }

    /**
     * Passes the server's language list straight through as a RequestResult, with no caching.
     */
    suspend fun getLangList(): RequestResult<LangListPage> {
        return ReaderHttpRequest.httpExecute {
            CDHttpRequest.getApiService(LangResourceApiService::class.java)
                .getLangList(CDHttpRequest.createRequestBody())
        }
    }

    /**
     * Returns resource-qualifier style codes such as "zh-rCN", and "" for an id not in the table.
     */
    fun getLanguageCode(langId: Int) : String {
        return mLangIdToLanguageCodeMap[langId] ?: ""
    }

    fun getBuiltInLangId() : Int {
        return mBuiltInLangId
    }

    fun getBuiltInLocale() : Locale {
        return mBuiltInLocale
    }

    /**
     * Falls back to the built-in locale when the current id has no entry in the locale map.
     */
    fun getLangIdTargetLocale() : Locale {
        return mLangIdToLocaleMap[getCurrentLangId()] ?: getBuiltInLocale()
    }

    fun isSupportedLangId(langId: Int): Boolean {
        return mSupportedLangIdList.contains(langId)
    }

    fun getSupportedLocales(): ArrayList<Locale> {
        return supportedLocales
    }

    fun getCurrentLangId() : Int {
        return mCurrentLangId
    }

    /**
     * For example, 410 gives LANG_ID_FRENCH (6), while an unmapped value such as 0 gives the
     * built-in id.
     */
    fun getLangIdFromBookLangId(bookLangId: Int): Int {
        return mBookIdToLangIdMap[bookLangId] ?: getBuiltInLangId()
    }

    /**
     * Runs on first access to the object, before any method, so the tables are ready even before
     * init(context). Adding a language means extending this list, both maps, supportedLocales and,
     * if it has a book id, mBookIdToLangIdMap.
     */
    init {
        mSupportedLangIdList.add(LANG_ID_SIMPLIFIED_CHINESE)
        mSupportedLangIdList.add(LANG_ID_TRADITIONAL_CHINESE)
        mSupportedLangIdList.add(LANG_ID_ENGLISH)
        mSupportedLangIdList.add(LANG_ID_SPANISH)
        mSupportedLangIdList.add(LANG_ID_PORTUGUESE)
        mSupportedLangIdList.add(LANG_ID_FRENCH)
        mSupportedLangIdList.add(LANG_ID_RUSSIAN)
        mSupportedLangIdList.add(LANG_ID_JAPANESE)
        mSupportedLangIdList.add(LANG_ID_INDONESIAN)
        mSupportedLangIdList.add(LANG_ID_THAI)
        mSupportedLangIdList.add(LANG_ID_VIETNAMESE)
        mSupportedLangIdList.add(LANG_ID_KOREAN)
        mSupportedLangIdList.add(LANG_ID_FILIPINO)
        mSupportedLangIdList.add(LANG_ID_GERMAN)
        mSupportedLangIdList.add(LANG_ID_ITALIAN)
        mSupportedLangIdList.add(LANG_ID_ARABIC)
        mSupportedLangIdList.add(LANG_ID_HINDI)
        mSupportedLangIdList.add(LANG_ID_BENGALI)

        mLangIdToLanguageCodeMap[LANG_ID_SIMPLIFIED_CHINESE] = "zh-rCN"
        mLangIdToLanguageCodeMap[LANG_ID_TRADITIONAL_CHINESE] = "zh-rTW"
        mLangIdToLanguageCodeMap[LANG_ID_ENGLISH] = "en"
        mLangIdToLanguageCodeMap[LANG_ID_SPANISH] = "es"
        mLangIdToLanguageCodeMap[LANG_ID_PORTUGUESE] = "pt"
        mLangIdToLanguageCodeMap[LANG_ID_FRENCH] = "fr"
        mLangIdToLanguageCodeMap[LANG_ID_RUSSIAN] = "ru"
        mLangIdToLanguageCodeMap[LANG_ID_JAPANESE] = "ja"
        mLangIdToLanguageCodeMap[LANG_ID_INDONESIAN] = "in"
        mLangIdToLanguageCodeMap[LANG_ID_THAI] = "th"
        mLangIdToLanguageCodeMap[LANG_ID_VIETNAMESE] = "vi"
        mLangIdToLanguageCodeMap[LANG_ID_KOREAN] = "ko"
        mLangIdToLanguageCodeMap[LANG_ID_FILIPINO] = "fil"
        mLangIdToLanguageCodeMap[LANG_ID_GERMAN] = "de"
        mLangIdToLanguageCodeMap[LANG_ID_ITALIAN] = "it"
        mLangIdToLanguageCodeMap[LANG_ID_ARABIC] = "ar"
        mLangIdToLanguageCodeMap[LANG_ID_HINDI] = "hi"
        mLangIdToLanguageCodeMap[LANG_ID_BENGALI] = "bn"

        mLangIdToLocaleMap[LANG_ID_SIMPLIFIED_CHINESE] = LANG_SIMPLIFIED_CHINESE
        mLangIdToLocaleMap[LANG_ID_TRADITIONAL_CHINESE] = LANG_TRADITIONAL_CHINESE
        mLangIdToLocaleMap[LANG_ID_ENGLISH] = LANG_ENGLISH
        mLangIdToLocaleMap[LANG_ID_SPANISH] = LANG_SPANISH
        mLangIdToLocaleMap[LANG_ID_PORTUGUESE] = LANG_PORTUGUESE
        mLangIdToLocaleMap[LANG_ID_FRENCH] = LANG_FRENCH
        mLangIdToLocaleMap[LANG_ID_RUSSIAN] = LANG_RUSSIAN
        mLangIdToLocaleMap[LANG_ID_JAPANESE] = LANG_JAPANESE
        mLangIdToLocaleMap[LANG_ID_INDONESIAN] = LANG_INDONESIAN
        mLangIdToLocaleMap[LANG_ID_THAI] = LANG_THAI
        mLangIdToLocaleMap[LANG_ID_VIETNAMESE] = LANG_VIETNAMESE
        mLangIdToLocaleMap[LANG_ID_KOREAN] = LANG_KOREAN
        mLangIdToLocaleMap[LANG_ID_FILIPINO] = LANG_FILIPINO
        mLangIdToLocaleMap[LANG_ID_GERMAN] = LANG_GERMAN
        mLangIdToLocaleMap[LANG_ID_ITALIAN] = LANG_ITALIAN
        mLangIdToLocaleMap[LANG_ID_ARABIC] = LANG_ARABIC
        mLangIdToLocaleMap[LANG_ID_HINDI] = LANG_HINDI
        mLangIdToLocaleMap[LANG_ID_BENGALI] = LANG_BENGALI

        // The book map has no Chinese entries, so Chinese book ids resolve to the built-in
        // language.
        mBookIdToLangIdMap[BOOK_ID_ENGLISH] = LANG_ID_ENGLISH
        mBookIdToLangIdMap[BOOK_ID_SPANISH] = LANG_ID_SPANISH
        mBookIdToLangIdMap[BOOK_ID_PORTUGUESE] = LANG_ID_PORTUGUESE
        mBookIdToLangIdMap[BOOK_ID_FRENCH] = LANG_ID_FRENCH
        mBookIdToLangIdMap[BOOK_ID_RUSSIAN] = LANG_ID_RUSSIAN
        mBookIdToLangIdMap[BOOK_ID_JAPANESE] = LANG_ID_JAPANESE
        mBookIdToLangIdMap[BOOK_ID_INDONESIAN] = LANG_ID_INDONESIAN
        mBookIdToLangIdMap[BOOK_ID_THAI] = LANG_ID_THAI
        mBookIdToLangIdMap[BOOK_ID_VIETNAMESE] = LANG_ID_VIETNAMESE
        mBookIdToLangIdMap[BOOK_ID_KOREAN] = LANG_ID_KOREAN
        mBookIdToLangIdMap[BOOK_ID_FILIPINO] = LANG_ID_FILIPINO
        mBookIdToLangIdMap[BOOK_ID_GERMAN] = LANG_ID_GERMAN
        mBookIdToLangIdMap[BOOK_ID_ITALIAN] = LANG_ID_ITALIAN
        mBookIdToLangIdMap[BOOK_ID_ARABIC] = LANG_ID_ARABIC
        mBookIdToLangIdMap[BOOK_ID_HINDI] = LANG_ID_HINDI
        mBookIdToLangIdMap[BOOK_ID_BENGALI] = LANG_ID_BENGALI
    }
}
