package com.tormelin.component.customservice.view

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.tormelin.component.core.CDComponent
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.model.CustomServiceUser
import com.tormelin.component.customservice.util.CacheDirHelper
import com.tormelin.component.customservice.util.CustomServiceHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class CustomServiceChatViewModel(
    val selfUser: CustomServiceUser,
    val peerUser: CustomServiceUser,
) : CoroutineViewModel() {

    private companion object {
        const val NO_FLAGS = 0

        const val HISTORY_PAGE_SIZE = 20
        const val SESSION_OVERTIME_IN_MILLIS = 5 * 60 * 1000
    }

    var pageSize = HISTORY_PAGE_SIZE

    val messages by lazy { MutableLiveData<ArrayList<CustomServiceDbMsg>>() }
    private val loadingState by lazy { MutableLiveData<Boolean>() }
    val sendingState by lazy { MutableLiveData<Boolean>() }
    private val errorState by lazy { MutableLiveData<Boolean>() }

    private val prefs: SharedPreferences by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CDComponent.context.getSharedPreferences("cdc_cs_cache", Context.MODE_PRIVATE)
    }

    private val sendLock = Mutex()

    private fun addToMessages(msg: CustomServiceDbMsg) {
        // The existing list is changed in place and posted again, so observers get the same
        // instance back.
        val values = messages.value ?: ArrayList()
        values.add(msg)
        messages.postValue(values)
    }

    private fun insertMsgs(vararg msgs: CustomServiceDbMsg): LongArray {
        // An empty call skips the DAO and returns an empty array.
        val result = if (msgs.isNotEmpty()) CDCustomService.dbDao.insert(*msgs) else LongArray(0)

        if (result.isNotEmpty()) {
            for (i in result.indices) {
                val id = result[i]
                // runCatching keeps a result array longer than the messages from throwing. Extra
                // ids are dropped.
                runCatching { msgs[i].localMsgId = id }
            }
        }

        return result
    }

    private fun isExpired(time1: Long, time2: Long): Boolean {
        return (time2 - time1 > SESSION_OVERTIME_IN_MILLIS)
    }

    fun sendText(text: String) {
        if (text.isBlank()) return

        launchInScope {
            // 插入db及内存
            val msg = buildTextMsg(text)
            // The insert runs first so that localMsgId is set before the message reaches the list
            // and the sender.
            insertMsgs(msg)
            addToMessages(msg)
            saveMsgLocked(msg)
        }
    }

    fun sendImage(context: Context, uri: Uri) {
        launchInScope {
            // The file is named by the current millisecond, so two images picked in the same
            // millisecond share one file.
            val cacheFile = File(CacheDirHelper.getImageDir(context) + File.separator + System.currentTimeMillis() + ".jpg")
            cacheFile.parentFile.mkdirs()

            try {
                context.contentResolver.openInputStream(uri).use {
                    cacheFile.createNewFile()
                    cacheFile.outputStream().use { outputStream ->
                        val bytes = ByteArray(1024)
                        var length = it!!.read(bytes)
                        while (length != -1) {
                            outputStream.write(bytes, 0, length)
                            length = it.read(bytes)
                        }
                    }
                }
            } catch (e: Exception) {
            }
            // Files over 3145728 bytes are re-encoded. The size ratio gives a floor for the sample
            // size, so a 7 MB file gets at least 3.
            if (cacheFile.length() > 3145728L) {
                val ratio = (cacheFile.length() / 3145728L).toInt() + 1

                // 根据图片尺寸取样文件
                // 1. 取样压缩
                val op = BitmapFactory.Options()
                // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight, so
                // the size can be read without holding the full bitmap in memory.
                op.inJustDecodeBounds = true
                BitmapFactory.decodeFile(cacheFile.path, op)
                val maxSize = intArrayOf(1440, 2560)
                val wRatio: Int = op.outWidth / maxSize[0]
                val hRatio: Int = op.outHeight / maxSize[1]
                // This averages the width and height overshoot against 1440x2560. A 2880x5120
                // image gives (2+5)/2 = 3, which is then raised to the size floor if that is
                // larger.
                var sampleRatio: Int = (wRatio + hRatio) / 2
                if (sampleRatio < ratio) sampleRatio = ratio

                op.inJustDecodeBounds = false
                // BitmapFactory rounds inSampleSize down to a power of two, and values of 1 or
                // less decode at full size.
                op.inSampleSize = sampleRatio
                val samllBitmap = BitmapFactory.decodeFile(cacheFile.path, op)

                // 2. 质量压缩
                try {
                    // The sampled bitmap overwrites the same cache file, so the message below
                    // always points at the file on disk, whether or not it was shrunk.
                    cacheFile.outputStream().use {
                        samllBitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                    }
                } catch (e: Exception) {
                }
            }
            // Images are stored as a text message whose content is the absolute path of the cached
            // copy.
            val msg = buildTextMsg(cacheFile.absolutePath)
            insertMsgs(msg)
            addToMessages(msg)
            saveMsgLocked(msg)
        }
    }

    /**
     * 构造自己直接传入字符串的消息
     */
    private fun buildTextMsg(text: String): CustomServiceDbMsg {
        val result = CustomServiceDbMsg()

        result.threadId = peerUser.userId
        result.uid = selfUser.userId
        result.nickname = selfUser.nickname
        result.headUrl = selfUser.headUrl
        result.headFrameUrl = selfUser.headFrameUrl
        result.toUid = peerUser.userId
        result.toNickname = peerUser.nickname
        result.toHeadUrl = peerUser.headUrl
        result.toHeadFrameUrl = peerUser.headFrameUrl
        // Own messages start out read and sent, with no time header shown.
        result.hasRead = true
        result.beMyMsgType = true
        result.sendSuccess = true
        result.showTime = false
        // The timestamp string is formatted in UTC and in the helper's locale. If formatting
        // fails, it is left empty.
        result.timestampInMillis = System.currentTimeMillis()
        val locale = CustomServiceHelper.getCurrentLocale()
        result.timestampStr = try {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale).let { formatter ->
                formatter.timeZone = TimeZone.getTimeZone("UTC")
                formatter.format(Date(result.timestampInMillis))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        result.msg.msgType = 99999
        result.msg.content = text
        return result
    }

    private suspend fun saveMsgLocked(msg: CustomServiceDbMsg) {
        // The mutex sends one message at a time, in the order the coroutines take the lock.
        sendLock.withLock {
            withContext(Dispatchers.IO) {
                // 发送。
                sendMessage(msg,
                    null,
                )(NO_FLAGS)
            }
        }
    }
}
