package com.tormelin.component.customservice.view

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDRouter
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.model.CustomServiceUser
import com.tormelin.component.customservice.model.QuickHelpItem
import com.tormelin.component.customservice.model.RequestResult
import com.tormelin.component.customservice.repository.CloseChatCall
import com.tormelin.component.customservice.repository.EvaluateChatCall
import com.tormelin.component.customservice.repository.FetchCustomServiceConfig
import com.tormelin.component.customservice.repository.FetchCustomServiceQuestions
import com.tormelin.component.customservice.repository.SendCustomServiceMessage
import com.tormelin.component.customservice.repository.VoteCustomServiceReply
import com.tormelin.component.customservice.util.CacheDirHelper
import com.tormelin.component.customservice.util.CustomServiceHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class CustomServiceChatViewModel(
    val selfUser: CustomServiceUser,
    val peerUser: CustomServiceUser,
) : CoroutineViewModel() {

    private companion object {
        const val HISTORY_PAGE_SIZE = 20
        const val SESSION_OVERTIME_IN_MILLIS = 5 * 60 * 1000
    }

    var pageSize = HISTORY_PAGE_SIZE

    val messages by lazy { MutableLiveData<ArrayList<CustomServiceDbMsg>>() }
    val loadingState by lazy { MutableLiveData<ArrayList<QuickHelpItem>>() }
    val sendingState by lazy { MutableLiveData<Boolean>() }
    val errorState by lazy { MutableLiveData<ArrayList<CustomServiceDbMsg>>() }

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
        val result = if (msgs.isNotEmpty()) CDCustomService.dbDao.insertMsgs(*msgs) else LongArray(0)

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
                e.printStackTrace()
                cacheFile.delete()
                return@launchInScope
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
                sendMessage(msg)
            }
        }
    }

    private suspend fun sendMessage(msg: CustomServiceDbMsg) {
        //压缩
        val image = msg.msg.content
        val imageFile = File(image)
        val imageBase64: String = if (imageFile.exists()) {
            var baos: ByteArrayOutputStream? = null
            var base64 = ""
            try {
                val bitmap =
                    BitmapFactory.decodeStream(
                        CDComponent.context.contentResolver.openInputStream(
                            Uri.fromFile(imageFile)
                        )
                    )
                if (bitmap != null && !bitmap.isRecycled) {
                    baos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                    base64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
                }
            } catch (e: Exception) {
                runCatching { baos?.close() }
                base64 = ""
            }
            base64
        } else {
            ""
        }
        val result = if (imageBase64.isNotBlank()) {
            CDCustomService.customServiceRepository.execute {
                SendCustomServiceMessage(
                    CDCustomService.customServiceRepository,
                    peerUser.userId, "", imageBase64
                )()
            }
        } else {
            CDCustomService.customServiceRepository.execute {
                SendCustomServiceMessage(
                    CDCustomService.customServiceRepository,
                    peerUser.userId, msg.msg.content, ""
                )()
            }
        }
        when (result) {
            is RequestResult.Error -> {
                msg.sendSuccess = false
                CDCustomService.dbDao.updateMsg(msg)
                messages.postValue(messages.value)
            }
            is RequestResult.Success -> {
                msg.showTime = true
                msg.sendSuccess = true
                result.value?.let { value ->
                    val dbMsgList = CDCustomService.dbDao.queryRecentByThread(peerUser.userId)
                    msg.showTime =
                        if (dbMsgList?.isNotEmpty() == true && (dbMsgList.size > 1))
                            isExpired(
                                dbMsgList[1].timestampInMillis,
                                value.timestampInMillis
                            )
                        else true
                    msg.timestampInMillis = value.timestampInMillis
                    msg.timestampStr = value.timestampStr
                }
                CDCustomService.dbDao.updateMsg(msg)
                messages.postValue(messages.value)
                CDCustomService.pullMessage()
            }
        }
    }

    fun loadMessages(loadOlder: Boolean) = launchInScope {
        if (loadOlder) {
            pageSize += 20
        }
        var list = CDCustomService.dbDao.queryLatestByThread(
            peerUser.userId,
            pageSize
        ).let {
            if (it.isNotEmpty()) {
                val message = it.reversed()
                message[0].showTime = true
                val dbMsg = message[message.size - 1]
                if (dbMsg.msg.msgType == 103) {
                    sendingState.postValue(true)
                } else if (dbMsg.msg.msgType == 104) {
                    sendingState.postValue(false)
                }
                message
            } else {
                it
            }
        }
        if (loadOlder) {
            errorState.postValue(ArrayList(list))
        } else {
            messages.postValue(ArrayList(list))
        }
    }

    fun insertMessage(msg: CustomServiceDbMsg) = launchInScope {
        saveMsgLocked(msg)
    }

    fun closeService() = launchInScope {
        val service = CDCustomService.customServiceRepository
        when(val result = service.execute { CloseChatCall(service)() }) {
            is RequestResult.Success<*> -> {
                sendingState.postValue(false)
                CDCustomService.pullMessage()
            }
            is RequestResult.Error -> {
                result.exception?.message?.let {
                    if (it.isNotBlank()) {
                        // Toast must be shown on the main thread, while this coroutine may run
                        // elsewhere.
                        withContext(Dispatchers.Main) {
                            Toast.makeText(CDComponent.context, it, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
    }

    fun loadQuickHelpConfig() = launchInScope {
        val service = CDCustomService.customServiceRepository
        when(val result = service.execute { FetchCustomServiceConfig(service)() }) {
            is RequestResult.Success -> {
                val value = result.value
                if (value != null) {
                    val itemList = value.itemList
                    if (itemList.isNullOrEmpty()) {
                        return@launchInScope
                    }
                    // 更新被删除了的Tip点
                    val tipRemoved = prefs.getStringSet("quickHelpTipList", HashSet()) ?: HashSet()
                    if (tipRemoved.isNotEmpty()) {
                        itemList.forEach {
                            // Only tip items whose name was dismissed lose their tip mark; others keep
                            // the server value.
                            if (it.isTip && tipRemoved.contains(it.name)) {
                                it.isTip = false
                            }
                        }
                    }
                    loadingState.postValue(itemList)
                }
            }
            is RequestResult.Error -> {

            }
        }
    }

    fun loadWelcomeMessage() = launchInScope {
        val service = CDCustomService.customServiceRepository
        when(val result = service.execute { FetchCustomServiceQuestions(service)() }) {
            is RequestResult.Success -> {
                val value = result.value
                if (value != null) {
                    sendingState.postValue(value.isOnCustomerService)
                    // While an agent is on service the word is ignored, so no welcome message is
                    // added.
                    val msgStr = if (value.isOnCustomerService) "" else value.word
                    if (msgStr.isNullOrBlank()) {
                        return@launchInScope
                    }

                    // The message is sent by the peer to the self user, already read and sent, with
                    // server message id 0.
                    val msg = CustomServiceDbMsg().apply {
                        threadId = peerUser.userId
                        uid = peerUser.userId
                        nickname = peerUser.nickname
                        headUrl = peerUser.headUrl
                        headFrameUrl = peerUser.headFrameUrl
                        toUid = selfUser.userId
                        toNickname = selfUser.nickname
                        toHeadUrl = selfUser.headUrl
                        toHeadFrameUrl = selfUser.headFrameUrl
                        hasRead = true
                        beMyMsgType = false
                        sendSuccess = true
                        showTime = true
                        timestampStr = value.serverTimestamp
                        timestampInMillis = value.timestampInMillis
                        serverMsgId = 0
                    }
                    val historicalMessages = messages.value ?: ArrayList()
                    // The welcome message is only added when the latest message has expired
                    if (historicalMessages.isNotEmpty()) {
                        // Compares the last history message's time with the server time of the welcome
                        // message.
                        val expired = isExpired(historicalMessages[historicalMessages.size - 1].timestampInMillis, msg.timestampInMillis)
                        if (!expired) {
                            return@launchInScope
                        }
                    }
                    msg.msg.title = msgStr
                    // Type 100 marks this message as the welcome text held in the title.
                    msg.msg.msgType = 100
                    // Stored first, then added to the in-memory list shown on screen.
                    insertMsgs(msg)
                    addToMessages(msg)

                }
            }
            is RequestResult.Error -> {}
        }
    }

    fun onEvaluationSubmit(
        msg: CustomServiceDbMsg,
        star: Int, evaluate: String, tips: String, evaluateResult: String
    ) = launchInScope {
        val service = CDCustomService.customServiceRepository
        val call = EvaluateChatCall(service, msg.timestampStr, tips, evaluate, star)
        when(val result = service.execute { call() }) {
            is RequestResult.Success -> {
                // Local state is changed only after the server accepts the rating, so a failed call
                // leaves the message rateable.
                msg.hasEvaluated = true
                msg.evaluatedResultStr = CDComponent.context
                    .getString(R.string.cdc_cs_evaluate_result, evaluateResult)
                CDCustomService.dbDao.updateMsg(msg)
                // Re-posting the same list object notifies observers so the evaluated message is
                // redrawn.
                messages.postValue(messages.value)
            }
            is RequestResult.Error -> {
                result.exception?.message?.let {
                    if (it.isNotBlank()) {
                        withContext(Dispatchers.Main) {
                            Toast.makeText(CDComponent.context, it, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
    }

    fun vote(msg: CustomServiceDbMsg, voteUp: Boolean) = launchInScope {
        val rst = CDCustomService.customServiceRepository.execute { VoteCustomServiceReply(CDCustomService.customServiceRepository, msg.msg.replyId, voteUp)() }
        if (rst is RequestResult.Success) {
            // 点赞或踩成功
            msg.voteStatus = if (voteUp) 1 else -1
            CDCustomService.dbDao.updateMsg(msg)
            messages.postValue(messages.value)
            withContext(Dispatchers.Main) {
                if (voteUp) {
                    Toast.makeText(CDComponent.context, R.string.cdc_cs_vote_up_result_hint, Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(CDComponent.context, R.string.cdc_cs_vote_down_result_hint, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    fun reportExposure(positions: ArrayList<Int>, msgs: List<CustomServiceDbMsg>) = launchInScope {
        val report = ArrayList<String>()
        positions.forEach {
            val msg = msgs.getOrNull(it)
            if (msg?.cdTrackPosition?.isNotBlank() == true) {
                report.add(msg.cdTrackPosition!!)
            }
        }
        if (report.isNotEmpty()) {
            CDRouter.getAnalyticsSaService()?.reportCDExposure(CDCustomService._notificationAssistantExposureReportPositionId, report)
        }
    }

    fun saveQuickHelpTip(tip: String) = launchInScope {
        // copy the stored set: SharedPreferences must not see its own instance modified
        val tipSet = HashSet(prefs.getStringSet("quickHelpTipList", HashSet()) ?: HashSet<String>())
        tipSet.add(tip)
        prefs.edit().putStringSet("quickHelpTipList", tipSet).commit()
    }

    fun updateUnread() = launchInScope {
        CDCustomService.dbDao.markRead(peerUser.userId)
        val unread = CDCustomService.dbDao.countUnread()
        CDCustomService.onCustomServiceListener?.onUnreadMessage(unread)
    }
}
