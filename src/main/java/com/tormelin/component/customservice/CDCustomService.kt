package com.tormelin.component.customservice

import android.content.Context
import android.content.Intent
import androidx.room.Room
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDRouter
import com.tormelin.component.customservice.db.CustomServiceDb
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.db.MessageDao
import com.tormelin.component.customservice.model.PullMsgListPage
import com.tormelin.component.customservice.model.RequestResult
import com.tormelin.component.customservice.repository.CustomServiceRepository
import com.tormelin.component.customservice.util.CustomServiceHelper
import com.tormelin.component.customservice.view.ConversationActivity
import com.tormelin.component.customservice.view.MessageListActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object CDCustomService {
    fun init(apiDomain: String, listener: OnCustomServiceListener, startListening: Boolean = true) {
        this.apiDomain = apiDomain
        this.onCustomServiceListener = listener
        // Passing false skips polling; fetchNewMessages() can then pull on demand, or
        // startListeningNewMessage() can start polling later.
        if (startListening) {
            startListeningNewMessage()
        }
    }

    /**
     * 判断当前是否在客服模块的页面中
     */
    fun isInCustomServiceModule(): Boolean {
        // Matches the top activity by class-name string, so renaming these activities breaks this
        // check.
        return CustomServiceHelper.isTopActivity(
            CDComponent.context, "MessageListActivity") || CustomServiceHelper.isTopActivity(
            CDComponent.context, "ConversationActivity") || CustomServiceHelper.isTopActivity(
            CDComponent.context, "ViewPictureActivity")
    }

    fun release() {
        pollTimer?.cancel()
        pollTimer = null
    }

    internal fun reportPageDataLoadTiming(value: Long) {
        // Timing is reported only after a positive position id has been set; the default 0 turns
        // reporting off. Code 8 marks data-load timing and 7 view-load timing.
        if (_conversionPageLoadReportPositionId > 0) {
            CDRouter.getAnalyticsSaService()
                ?.reportCDTiming(_conversionPageLoadReportPositionId, 8, value)
        }
    }

    internal fun reportPageViewLoadTiming(value: Long) {
        if (_conversionPageLoadReportPositionId > 0) {
            CDRouter.getAnalyticsSaService()
                ?.reportCDTiming(_conversionPageLoadReportPositionId, 7, value)
        }
    }

    internal var onCustomServiceListener: OnCustomServiceListener? = null

    private var database: CustomServiceDb? = null
    private var messageDao: MessageDao? = null
    internal val dbDao: MessageDao
        get() {
            // The database is per user: when the current user id differs from the cached one (or
            // none is cached yet), the old database is closed and dropped so the next steps open
            // the file for the new user instead of reading another user's messages.
            if (cachedUserId.isNullOrBlank() || cachedUserId != CDComponent.getInstance().userId) {
                cachedUserId = CDComponent.getInstance().userId
                database?.close()
                database = null
                messageDao = null
            }
            // A closed database is rebuilt as well as a missing one, and the DAO is refreshed with
            // it so it never points at a closed instance.
            if (database == null || database?.isOpen == false) {
                database = Room.databaseBuilder(
                    CDComponent.context,
                    CustomServiceDb::class.java,
                    "cdc_custom_service_db${CDComponent.getInstance().userId}"
                ).addMigrations(CustomServiceDb.migration1To2).build()
                messageDao = database?.messageDao()
            }
            if (messageDao == null) {
                messageDao = database?.messageDao()
            }
            // Safe only because the steps above always leave a built database, so messageDao is
            // set by here.
            return messageDao!!
        }

    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO + CoroutineName("CDCustomServiceCoroutineIO")
    )
    private val customServiceRepositoryLazy = lazy { CustomServiceRepository() }
    internal val customServiceRepository: CustomServiceRepository get() = customServiceRepositoryLazy.value

    // Until init() sets a domain, the one in resources (cdc_cs_api_domain) is used.
    internal var apiDomain: String = ""
        get() = field.ifBlank { CDComponent.context.getString(R.string.cdc_cs_api_domain) }
    private var cachedUserId: String? = ""
    internal val INTENT_KEY_SEND_ID: String = "sendId"

    private var pollTimer: Timer? = null
    internal var _conversionPageLoadReportPositionId: Long = 0
    internal var _notificationAssistantExposureReportPositionId: Long = 0
    internal var hasReportedPageDataLoad = false

    fun setConversationPageLoadReportPositionId(id: Long) {
        _conversionPageLoadReportPositionId = id
    }

    fun setNotificationAssistantExposureReportPositionId(id: Long) {
        _notificationAssistantExposureReportPositionId = id
    }

    fun showConversationView(
        context: Context?,
        sendId: String = ""
    ) {
        // A null context is ignored, and no page is opened.
        if (context == null) {
            return
        }
        context.startActivity(
            Intent(
                context,
                ConversationActivity::class.java
            ).apply {
                putExtra(INTENT_KEY_SEND_ID, sendId)
            }
        )
    }

    fun showMessageListView(
        context: Context?,
        sendId: String = ""
    ) {
        if (context == null) {
            return
        }
        context.startActivity(
            Intent(
                context,
                MessageListActivity::class.java
            ).apply {
                putExtra(INTENT_KEY_SEND_ID, sendId)
            }
        )
    }

    fun startListeningNewMessage() {
        try {
            pollTimer?.cancel()
            // Any earlier timer is cancelled first so repeated calls never leave two pollers
            // running. The first pull runs at once, then every 20000 ms (20 s) until release()
            // cancels the timer.
            pollTimer = Timer().apply {
                schedule(object : TimerTask() {
                    override fun run() {
                        pullMessage()
                    }
                }, 0, 20000)
            }
        } catch (e: Exception) {
        }
    }

    fun showConversationView(
        context: Context?,
        targetExtUid: String,
        targetName: String,
        targetHeadPicUrl: String,
        targetHeadFrameUrl: String,
        targetBookUrl: String = ""
    ) {
        if (context == null) {
            return
        }
        context.startActivity(
            ConversationActivity.createIntent(
                context,
                targetExtUid,
                targetName,
                targetHeadPicUrl,
                targetHeadFrameUrl,
                targetBookUrl
            )
        )
    }

    fun generateConversationNotificationIntent(
        context: Context?,
        targetExtUid: String,
        targetName: String,
        targetHeadPicUrl: String,
        targetHeadFrameUrl: String,
        targetBookUrl: String = ""
    ): Intent? {
        // Returns null for a null context so callers can skip building the notification.
        return if (context == null) {
            null
        } else {
            ConversationActivity.createIntent(
                context,
                targetExtUid,
                targetName,
                targetHeadPicUrl,
                targetHeadFrameUrl,
                targetBookUrl
            )
        }
    }

    fun fetchNewMessages() = pullMessage()

    internal fun pullMessage() {
        // Pulls run on the IO scope under a SupervisorJob, so one failed pull does not cancel
        // later ones; any exception inside is swallowed.
        scope.launch {
            try {
                val startMs = System.currentTimeMillis()
                val result = customServiceRepository.fetchCustomServiceHistory()
                // Only the first pull after start is timed and reported, whether it succeeds or
                // fails; later pulls skip the report.
                if (!hasReportedPageDataLoad) {
                    hasReportedPageDataLoad = true
                    reportPageDataLoadTiming(System.currentTimeMillis() - startMs)
                }
                if (result is RequestResult.Success<*>) {
                    // An empty or null message list inserts nothing, but the unread count below is
                    // still read and reported on every successful pull.
                    val model = result.value as PullMsgListPage?
                    if (model?.msgList.isNullOrEmpty()) {
                        // skip
                    } else {
                        val messages =
                            model?.msgList?.map {
                                CustomServiceDbMsg().apply {
                                    serverMsgId = it.msgId
                                    // Pulled messages are threaded by the sender's uid, so each
                                    // sender forms one conversation thread.
                                    threadId = it.uid
                                    uid = it.uid
                                    nickname = it.nickname
                                    headUrl = it.headUrl
                                    headFrameUrl = it.headFrameUrl
                                    toUid = it.toUid
                                    // The receiving side is filled from the current user's profile
                                    // rather than from the server data.
                                    toNickname = CDComponent.getInstance().userNickname
                                    toHeadUrl = CDComponent.getInstance().userHeadUrl
                                    toHeadFrameUrl = CDComponent.getInstance().userHeadFrameUrl
                                    msg = it.msg
                                    timestampStr = it.timestampStr
                                    timestampInMillis = it.timestampInMillis
                                    ndActionStr = it.ndActionStr
                                    // The server sends vip status as an int; only 1 counts as vip.
                                    beVip = it.isVip == 1
                                    cdTrackPosition = it.cdTrackPosition
                                    // Pulled messages are stored as delivered, since they came
                                    // from the server.
                                    sendSuccess = true
                                    showTime = it.uid == "112056314"
                                }
                            }
                        if (!messages.isNullOrEmpty()) {
                            // The event carries the number of newly stored messages, so listeners
                            // can refresh after a pull that added any.
                            dbDao.insertMsgs(*messages.toTypedArray())
                            LiveEventBus.get<Int>("pullMessageInterval_cdc_cs")
                                .post(messages.size)
                        }
                    }
                    val count = dbDao.countUnread()
                    onCustomServiceListener?.onUnreadMessage(count)
                } else if (result is RequestResult.Error) {
                }
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    interface OnCustomServiceListener {
        fun onUnreadMessage(unreadCount: Int)
        fun onContactServiceBtnClick()
        fun onLinkClick(url: String)
        fun openHelpView()
    }
}
