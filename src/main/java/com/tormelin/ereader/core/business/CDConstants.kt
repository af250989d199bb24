/*
 * Holds the app's identity, channel, server and content flags in process-wide fields that start
 * from built-in defaults and are replaced once init(context) reads resources, so anything read
 * earlier sees the defaults. It also derives storage folder paths from the external storage root.
 * It keeps a promotion sendId together with the key of the page that set it.
 */
package com.tormelin.ereader.core.business

import android.content.Context
import com.tormelin.ereader.core.R
import com.tormelin.ereader.core.component.util.StorageUtils
import java.io.File
import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory

object CDConstants {
    // 唯一标识
    var UNIQUE_APP_ID: String = "777003001"
        /**
         * The private setter leaves init as the only writer of this field and of the fields below.
         */
        private set
    // 客户端语言
    var langId: Int = 1
        private set
    // 产品号
    var PRODUCT_X: String = "154"
        private set
    //协议版本
    var PROTOCOL_VERSION: String = "126"
        private set
    //渠道号 默认10个0
    var CHANNEL: String = "0000000000"
        private set
    //base地址
    var BASE_URL: String = "https://cdn.example/"
        private set

    // 是否展示国外的内容
    var IS_ABROAD: Boolean = false
        private set
    // 是否展示中文内容
    var IS_CHINESE_LANGUAGE: Boolean = true
        private set
    // 是否展示繁体内容
    var IS_TRADITIONAL_CHINESE = false
        private set
    // 是否开启实名认证模块
    var ENABLE_REAL_NAME = true
        private set

    private var baseDirNameSuffix = "CDReader"
    /**
     * Empty means the path is not yet computed; the getter fills it on first read.
     */
    private var baseDir = ""
    /**
     * Cached on first read; if read before init(), the default suffix is fixed for the rest of the
     * process.
     */
    val baseDirPath : String
        get() {
            if (baseDir.isBlank()) {
                baseDir = StorageUtils.getExternalStoragePath() + File.separator + baseDirNameSuffix
            }
            return baseDir
        }

    /**
     * Rebuilt on every read from the cached base folder and the current PRODUCT_X, e.g.
     * "<storage>/CDReader/154" with the defaults.
     */
    val productDirPath : String
        get() = baseDirPath + File.separator + PRODUCT_X

    /**
     * Overwrites every default from resources; baseDirPath keeps an earlier cached value even
     * though the suffix changes here.
     */
    fun init(context: Context) {
        baseDirNameSuffix = context.resources.getString(R.string.base_dir_name_suffix)
        UNIQUE_APP_ID = context.resources.getString(R.string.unique_app_id)
        langId = context.resources.getInteger(R.integer.lang_id)
        PRODUCT_X = context.resources.getString(R.string.product_x)
        PROTOCOL_VERSION = context.resources.getString(R.string.protocol_version)

        // A non-blank channel from mmiap.xml wins over the channel resource; a missing, unparsable
        // or blank file falls back to the resource.
        val c = readChannelFromManifest(context)?.takeIf { it.isNotBlank() } ?: context.resources.getString(R.string.channel)
        // CHANNEL also names CDId's mirror files, so init must run before CDId.init.
        CHANNEL = c

        BASE_URL = context.resources.getString(R.string.base_url)
        IS_ABROAD = context.resources.getBoolean(R.bool.is_abroad)
        IS_CHINESE_LANGUAGE = context.resources.getBoolean(R.bool.is_chinese_language)
        IS_TRADITIONAL_CHINESE = context.resources.getBoolean(R.bool.is_traditional_chinese)
        ENABLE_REAL_NAME = context.resources.getBoolean(R.bool.enable_real_name)
        APP_KEY = context.resources.getString(R.string.app_key)
    }

    // clientinfo 签名密钥
    var APP_KEY: String = ""
        private set
    // 华为渠道包
    const val IS_HUAWEI = false

    /**
     * This is true with the defaults; turning on traditional content makes it false.
     */
    fun isSimplifiedChinese() = IS_CHINESE_LANGUAGE && !IS_TRADITIONAL_CHINESE

    // 推广来源 sendid：只有设置它的页面（ownerKey）才能清除
    private var sendId: String? = null
    /**
     * Cleared together with sendId, so an owner never outlives its id.
     */
    private var sendIdOwner: String? = null

    fun getSendId(): String? = sendId

    /**
     * A null or blank id changes nothing. Any other id replaces both value and owner, whoever set
     * the previous one.
     */
    fun trySetSendId(id: String?, ownerKey: String) {
        if (!id.isNullOrBlank()) {
            sendId = id
            sendIdOwner = ownerKey
        }
    }

    /**
     * With no id set the owner is null, so no page key matches and nothing happens.
     */
    fun tryClearSendId(ownerKey: String) {
        if (ownerKey == sendIdOwner) forceClearSendId()
    }

    fun forceClearSendId() {
        sendId = null
        sendIdOwner = null
    }

    // 从打包进应用的 mmiap.xml 中读取渠道号，读不到时返回 null
    private fun readChannelFromManifest(context:Context) : String?
    {
        // Declared outside the try so finally can close it.
        var inputStream: InputStream? = null

        // Stays empty when the resource or its data elements are missing, which ends as a null
        // result.
        var channel:String = ""
        try {
            // Loaded through the class loader of the context's class from the classpath root; the
            // stream is null when no such resource is packaged.
            inputStream = context.javaClass.getClassLoader()?.getResourceAsStream("mmiap.xml")
            if(inputStream!=null)
            {
                val dbFactory = DocumentBuilderFactory.newInstance()
                val dBuilder = dbFactory.newDocumentBuilder()
                val doc = dBuilder.parse(inputStream)
                val idnet = doc.getElementsByTagName("data")
                // Each pass overwrites channel, so with several data elements the channel at the
                // last index is kept.
                for (i in 0 until idnet.length) {

                    // Fails with an exception if there are fewer channel elements than data
                    // elements, or one is empty; the catch then leaves the last value already
                    // read.
                    channel = doc.getElementsByTagName("channel").item(i)
                        .firstChild.nodeValue
                }
            }
        } catch (e:Exception)
        {
            // Any failure is logged and swallowed, so init falls back to the channel resource.
            e.printStackTrace()
        } finally {
            try {
                // Closed in finally so a parse failure still releases the stream.
                inputStream?.close()
            } catch (e1:Exception)
            {
                e1.printStackTrace()
            }
        }
        // Blank becomes null so the caller can fall back; other values are trimmed of surrounding
        // whitespace.
        return if (channel.isBlank()) null else channel.trim()
    }
}
