package com.tormelin.ereader.core.business

import android.content.Context
import com.tormelin.ereader.core.R
import com.tormelin.ereader.core.component.util.StorageUtils
import java.io.File
import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory

object AppConfig {
    // 唯一标识
    var uniqueAppId: String = "777003001"
        private set
    // 客户端语言
    var langId: Int = 1
        private set
    // 产品号
    var productX: String = "154"
        private set
    //协议版本
    var protocolVersion: String = "126"
        private set
    //渠道号 默认10个0
    var channel: String = "0000000000"
        private set
    //base地址
    var baseUrl: String = "https://cdn.example/"
        private set

    // 是否展示国外的内容
    var isAbroad: Boolean = false
        private set
    // 是否展示中文内容
    var isChineseLanguage: Boolean = true
        private set
    // 是否展示繁体内容
    var isTraditionalChinese = false
        private set
    // 是否开启实名认证模块
    var enableRealName = true
        private set

    private var baseDirNameSuffix = "CDReader"
    private var baseDir = ""
    /**
     * Cached on first read; if read before load(), the default suffix is fixed for the rest of the
     * process.
     */
    val baseDirPath : String
        get() {
            if (baseDir.isBlank()) {
                baseDir = StorageUtils.instance.getExternalStoragePath() + File.separator + baseDirNameSuffix
            }
            return baseDir
        }

    val productDirPath : String
        get() = baseDirPath + File.separator + productX

    /**
     * Overwrites every default from resources; baseDirPath keeps an earlier cached value even
     * though the suffix changes here.
     */
    fun load(context: Context) {
        baseDirNameSuffix = context.resources.getString(R.string.base_dir_name_suffix)
        uniqueAppId = context.resources.getString(R.string.unique_app_id)
        langId = context.resources.getInteger(R.integer.lang_id)
        productX = context.resources.getString(R.string.product_x)
        protocolVersion = context.resources.getString(R.string.protocol_version)

        // A non-blank channel from mmiap.xml wins over the channel resource; a missing, unparsable
        // or blank file falls back to the resource.
        val c = readChannelFromManifest(context)?.takeIf { it.isNotBlank() } ?: context.resources.getString(R.string.channel)
        channel = c

        baseUrl = context.resources.getString(R.string.base_url)
        isAbroad = context.resources.getBoolean(R.bool.is_abroad)
        isChineseLanguage = context.resources.getBoolean(R.bool.is_chinese_language)
        isTraditionalChinese = context.resources.getBoolean(R.bool.is_traditional_chinese)
        enableRealName = context.resources.getBoolean(R.bool.enable_real_name)
    }

    // 从打包进应用的 mmiap.xml 中读取渠道号，读不到时返回 null
    private fun readChannelFromManifest(context:Context) : String?
    {
        var inputStream: InputStream? = null

        var channel:String = ""
        try {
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
