/*
 * Turns push payloads into app actions or system notifications. An intent Bundle carrying "msgid"
 * is repacked into a PushMessage and serialized with Gson. That JSON is either handled at once or
 * saved under "msg" in the "pushPrefs" preferences until handleSavedPushMessage reads, handles and
 * removes it. dispatchPushAction routes a message by its parsed action name to one of three
 * notifications: a conversation notification, a read-book notification built after an IO lookup,
 * or a generic one that reopens SplashActivity with the same extras. All three pick the
 * notification id, title and body the same way.
 */
package com.tormelin.ereader.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.ereader.core.cache.SharedPrefsHelper
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.NotificationUtil
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.push.base.PushMessage
import com.tormelin.ereader.repository.BookDataManager
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.activity.SplashActivity
import com.tormelin.ereader3.R
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PushMessageHandlerUtil {
    /**
     * JSON is produced only when the bundle has a "msgid" string; otherwise msgInfo stays empty
     * and the call does nothing. A deferred call overwrites any earlier saved value, so only the
     * latest deferred push is kept.
     */
    fun handlePushMessageBundle(activity: FragmentActivity, extras: Bundle, isHandleImmediate: Boolean) {
        var msgInfo = ""
        if(extras.getString("msgid") != null) {
            try {
                val msgId = extras.getString("msgid", "")
                val uid = extras.getString("uid", "")
                val toUid = extras.getString("touid", "")
                val nick = extras.getString("nick", "")
                val head = extras.getString("head", "")
                val title = extras.getString("title", "")
                val msg = extras.getString("msg", "")
                val newMsg = extras.getString("newMsg", "")
                val ts = extras.getString("ts", "")
                val type = extras.getString("type", "")
                val act = extras.getString("act", "")
                val ts2 = extras.getString("ts2", "")
                val source = extras.getString("source", "")
                // These key names match the extras showPushNotification writes, so a bundle built
                // there can be repacked here. "isvip" defaults to "0" rather than empty, and
                // "badge" is read as an Int defaulting to 0.
                val isVip = extras.getString("isvip", "0")
                val badge = extras.getInt("badge", 0)
                val pushMessage = PushMessage(msgId, uid, nick, head, toUid, title, msg, newMsg, ts, type, act, ts2, source, isVip, badge)
                msgInfo = Gson().toJson(pushMessage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if(msgInfo.isNotBlank()) {
            if(isHandleImmediate) {
                handlePushMessageJson(activity, msgInfo)
            } else {
                val preLocalUtil = SharedPrefsHelper(activity.applicationContext, "pushPrefs")
                preLocalUtil.putString("msg", msgInfo)
            }
        }
    }

    /**
     * A missing or non-numeric "chapterindex" leaves -1, and a missing or non-numeric "pageindex"
     * leaves 0. A non-numeric value makes toInt throw NumberFormatException, which the empty catch
     * swallows. Both values are parsed before the blank bookId check, which returns before any
     * coroutine starts.
     */
    fun handleNotifyReadBook(context: Context, action: NDAction, pushMessage: PushMessage) {
        val bookId = action.parsedActionParamsMap["bookid"] as? String ?: ""

        // 可能没有这个字段
        var chapterIndex = -1
        try {
            chapterIndex = (action.parsedActionParamsMap["chapterindex"] as? String)?.toInt() ?: -1
        } catch (_: Exception) {
        }

        // 可能没有这个字段
        var pageIndex = 0
        try {
            pageIndex = (action.parsedActionParamsMap["pageindex"] as? String)?.toInt() ?: 0
        } catch (_: Exception) {
        }

        if(bookId.isNullOrBlank()) {
            return
        }

        val sendId = action.parsedActionParamsMap["sendid"] as? String ?: ""
        // The read record is looked up on the IO scope. Building the intent and posting the
        // notification then switch to Main.
        CoroutineUtil.ioCoroutineScope().launch {
            val readRecord = BookDataManager.getReadRecord(bookId)

            // An explicit chapter wins over saved progress. For example, chapterindex "5" with no
            // pageindex gives chapter 5, page 0 and an empty book name. With no chapterindex and a
            // record at chapter 3, page 7, the record's name and position are used. With neither,
            // reading opens at chapter 0, page 0.
            val data = if(chapterIndex > -1) {
                ReadIntentionData(bookId, "", chapterIndex, pageIndex)
            } else if(readRecord != null) {
                ReadIntentionData(bookId, readRecord.bookName, readRecord.chapterIndex, readRecord.chapterPageIndex)
            } else {
                ReadIntentionData(bookId, "", 0, 0)
            }
            withContext(Dispatchers.Main) {
                val intent = ReadBookActivity.createIntent(context, data, "push", sendId = sendId)

                // No notification is posted when ReadBookActivity.createIntent returns null.
                if (intent != null) {
                    // A numeric msgId such as "42" becomes notification id 42. A blank msgId falls
                    // back to the fixed id 10000.
                    val intNotifyId = if(pushMessage.msgId.isNullOrBlank()) 10000 else pushMessage.msgId.toInt()
                    val notifyTitle = if(pushMessage.title.isNullOrBlank()) {
                        context.resources.getString(R.string.push_notify_common_title)
                    } else {
                        pushMessage.title
                    }
                    // The body prefers newMsg and falls back to msg when newMsg is blank.
                    val notifyCotent = if(pushMessage.newMsg.isNullOrBlank()) pushMessage.msg else pushMessage.newMsg
                    NotificationUtil.notify(context,
                        intNotifyId, R.mipmap.ic_launcher, context.resources.getString(
                            R.string.built_in_app_name
                        ), notifyTitle, notifyCotent, intent, pushMessage.badge)
                }
            }
        }
    }

    /**
     * Tapping this notification opens SplashActivity with every PushMessage field under its bundle
     * key, plus "handleImmediate".
     */
    fun showPushNotification(context: Context, action: NDAction, pushMessage : PushMessage) {
        val intent = Intent(context, SplashActivity::class.java)
        try {
            intent.putExtra("msgid", pushMessage.msgId)
            intent.putExtra("uid", pushMessage.uid)
            intent.putExtra("touid", pushMessage.toUid)
            intent.putExtra("nick", pushMessage.nick)
            intent.putExtra("head", pushMessage.head)
            intent.putExtra("title", pushMessage.title)
            intent.putExtra("msg", pushMessage.msg)
            intent.putExtra("newMsg", pushMessage.newMsg)
            intent.putExtra("ts", pushMessage.ts)
            intent.putExtra("type", pushMessage.type)
            intent.putExtra("act", pushMessage.act)
            intent.putExtra("ts2", pushMessage.ts2)
            intent.putExtra("source", pushMessage.source)
            intent.putExtra("isvip", pushMessage.isVip)
            intent.putExtra("badge", pushMessage.badge)
        } catch (_: Exception) {
        }
        // This extra is set outside the try, so it is present even if copying a field threw.
        intent.putExtra("handleImmediate", true)

        val intNotifyId = if(pushMessage.msgId.isNullOrBlank()) 10000 else pushMessage.msgId.toInt()
        val notifyTitle = if(pushMessage.title.isNullOrBlank()) {
            context.resources.getString(R.string.push_notify_common_title)
        } else {
            pushMessage.title
        }
        val notifyCotent = if(pushMessage.newMsg.isNullOrBlank()) pushMessage.msg else pushMessage.newMsg
        NotificationUtil.notify(context,
            intNotifyId, R.mipmap.ic_launcher, context.resources.getString(
                R.string.built_in_app_name
            ), notifyTitle, notifyCotent, intent, pushMessage.badge)
    }

    fun dispatchPushAction(context: Context, pushMessage: PushMessage) {
        // A blank act, or one NdActionUtil.parseAction cannot parse, ends dispatch without any
        // notification.
        if(pushMessage.act.isNullOrBlank()) {
            return
        }
        val act = NdActionUtil.parseAction(pushMessage.act) ?: return
        when (act.actionName) {
            "readmsg", "talktoxiaoan" -> {
                // The conversation notification is skipped while the custom service module is
                // open. New messages are fetched in either case.
                if(!CDCustomService.isInCustomServiceModule()) {
                    showConversationNotification(context, act, pushMessage)
                }
                CDCustomService.fetchNewMessages()
            }
            "readonline" -> handleNotifyReadBook(context, act, pushMessage)
            else -> showPushNotification(context, act, pushMessage)
        }
    }

    /**
     * Missing action params become empty strings before being passed to CDCustomService. If it
     * returns no intent, nothing is shown.
     */
    fun showConversationNotification(context: Context, ndAction: NDAction, pushMessage : PushMessage) {
        val userId = ndAction.parsedActionParamsMap["userid"] as? String ?: ""
        val nick = ndAction.parsedActionParamsMap["nick"] as? String ?: ""
        val headUrl = ndAction.parsedActionParamsMap["headurl"] as? String ?: ""
        val headFrameUrl = ndAction.parsedActionParamsMap["headFrameUrl"] as? String ?: ""
        val sendId = ndAction.parsedActionParamsMap["sendid"] as? String ?: ""
        val intent = CDCustomService.generateConversationNotificationIntent(context, userId, nick, headUrl, headFrameUrl, sendId)

        if (intent != null) {
            val intNotifyId = if(pushMessage.msgId.isNullOrBlank()) 10000 else pushMessage.msgId.toInt()
            val notifyTitle = if(pushMessage.title.isNullOrBlank()) {
                context.resources.getString(R.string.push_notify_common_title)
            } else {
                pushMessage.title
            }
            val notifyCotent = if(pushMessage.newMsg.isNullOrBlank()) pushMessage.msg else pushMessage.newMsg
            NotificationUtil.notify(context, intNotifyId, R.mipmap.ic_launcher,
                context.resources.getString(
                    R.string.built_in_app_name
                ), notifyTitle, notifyCotent, intent, pushMessage.badge)
        }
    }

    /**
     * The finally block removes "msg" whether handling succeeded, threw or found nothing. A saved
     * push is therefore acted on at most once.
     */
    fun handleSavedPushMessage(activity: FragmentActivity) {
        val preLocalUtil = SharedPrefsHelper(activity.applicationContext, "pushPrefs")
        try {
            val savedJson = preLocalUtil.getString("msg")
            if(!savedJson.isNullOrBlank()) {
                handlePushMessageJson(activity, savedJson)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            preLocalUtil.remove("msg")
        }
    }

    /**
     * Only the act field of the decoded message is used, and it is handed to NdActionUtil with
     * from = "push". Gson returns null for null content, which the null check covers. Malformed
     * JSON and any exception thrown by the action are swallowed silently.
     */
    fun handlePushMessageJson(activity: FragmentActivity, content: String?) {
        try {
            val pushMessage = Gson().fromJson(content, PushMessage::class.java)
            if(pushMessage != null && !pushMessage.act.isNullOrBlank()) {
                NdActionUtil.handleAction(activity, pushMessage.act, LocalNdActionExtraParams(from = "push"))
            }
        } catch (_: Exception) {
        }
    }
}
