package com.tormelin.component.customservice

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.view.ConversationActivity
import com.tormelin.component.customservice.view.ConversationAdapter
import com.tormelin.component.customservice.view.MessageListActivity
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.server.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

// ReaderApplication is not in the build yet (compile-exclude.txt).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConversationServerTest {
    companion object {
        // One server for the class: the module keeps the API service it built on first use.
        private val server = BackendServer.start(0)

        @AfterClass
        @JvmStatic
        fun stopServer() = server.close()
    }

    private val unread = ArrayList<Int>()

    @Before
    fun setUp() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        CDApplication.CONTEXT = app
        CDConstants.init(app)
        CDComponent.init(app, CDComponentConfigs().setAppKey(CDConstants.APP_KEY).setCoreVersion("3").setHttpBaseUrl(server.baseUrl()), false)
        assertTrue(UserRepository.getInstance().loginWithPassword("reader", "secret123") is RequestResult.Success)
        CDComponent.getInstance().setSid(CDId.userSession)
        CDComponent.getInstance().setUserId("10001")
        CDCustomService.init(server.baseUrl(), object : CDCustomService.OnCustomServiceListener {
            override fun onUnreadMessage(unreadCount: Int) { unread.add(unreadCount) }
            override fun onContactServiceBtnClick() {}
            override fun onLinkClick(url: String) {}
            override fun openHelpView() {}
        }, false)
    }

    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for: $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    private fun openChat(): ConversationActivity = Robolectric.buildActivity(ConversationActivity::class.java).setup().get()

    private fun messagesOf(activity: ConversationActivity): List<CustomServiceDbMsg> =
        (activity.findViewById<RecyclerView>(R.id.conversationListView).adapter as ConversationAdapter).messages.toList()

    private fun send(activity: ConversationActivity, text: String) {
        activity.findViewById<EditText>(R.id.inputView).setText(text)
        activity.findViewById<View>(R.id.sendBtn).performClick()
    }

    @Test
    fun sentMessageIsStoredShownAndAnsweredThroughThePull() {
        val chat = openChat()
        send(chat, "Coins not received")

        waitUntil("the agent's answer in the list") { messagesOf(chat).any { it.msg.content.startsWith("Coins can take") } }
        val sent = messagesOf(chat).last { it.beMyMsgType && it.msg.content == "Coins not received" }
        assertTrue(sent.sendSuccess)
        assertTrue("the pull reports the unread count to the app's listener", unread.isNotEmpty())

        // A new screen reads the conversation back from the module's database.
        val again = openChat()
        waitUntil("the stored history") { messagesOf(again).any { it.beMyMsgType && it.msg.content == "Coins not received" } }
        val answer = messagesOf(again).last { it.msg.content.startsWith("Coins can take") }
        assertEquals("37535164", answer.threadId)
        assertTrue("an auto-reply can be voted on", answer.msg.replyId > 0)
    }

    @Test
    fun failedSendShowsRetryAndTheRetrySends() {
        val chat = openChat()
        CDComponent.getInstance().setSid("")
        send(chat, "Is anyone there?")

        waitUntil("the failed send") { messagesOf(chat).any { it.msg.content == "Is anyone there?" && !it.sendSuccess } }
        val list = chat.findViewById<RecyclerView>(R.id.conversationListView)
        val index = messagesOf(chat).indexOfLast { it.msg.content == "Is anyone there?" }
        waitUntil("the retry button") { list.findViewHolderForAdapterPosition(index)?.itemView?.findViewById<View>(R.id.failedBtn)?.visibility == View.VISIBLE }

        CDComponent.getInstance().setSid(CDId.userSession)
        list.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.failedBtn).performClick()
        waitUntil("the resent message") { messagesOf(chat).filter { it.msg.content == "Is anyone there?" }.all { it.sendSuccess } }
        waitUntil("the retry button hidden") { list.findViewHolderForAdapterPosition(index)?.itemView?.findViewById<View>(R.id.failedBtn)?.visibility == View.GONE }
    }

    @Test
    fun closedSessionIsRatedOnItsCard() {
        val chat = openChat()
        send(chat, "I need an agent")
        val close = chat.findViewById<View>(R.id.closeServiceBtn)
        waitUntil("the close-service button") { close.visibility == View.VISIBLE }

        close.performClick()
        val list = chat.findViewById<RecyclerView>(R.id.conversationListView)
        waitUntil("the rating card") { messagesOf(chat).lastOrNull()?.msg?.msgType == 104 && list.findViewHolderForAdapterPosition(messagesOf(chat).size - 1) != null }
        assertEquals(View.GONE, close.visibility)
        val card = list.findViewHolderForAdapterPosition(messagesOf(chat).size - 1)!!.itemView
        val tags = card.findViewById<RecyclerView>(R.id.evaluateTagListView)
        waitUntil("the rating choices") { tags.childCount == 3 }
        tags.getChildAt(0).performClick()
        card.findViewById<EditText>(R.id.commentView).setText("Quick help")
        card.findViewById<View>(R.id.submitBtn).performClick()

        waitUntil("the rating accepted") { messagesOf(chat).last().hasEvaluated }
        assertEquals("You rated: Delighted", messagesOf(chat).last().evaluatedResultStr)
    }

    @Test
    fun threadDeletedFromTheMessageListLeavesItEmpty() {
        val chat = openChat()
        send(chat, "Cancel VIP")
        waitUntil("the agent's answer") { messagesOf(chat).any { it.msg.content.startsWith("VIP renewals") } }
        val threads = Robolectric.buildActivity(MessageListActivity::class.java).setup().get()
        val list = threads.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("the agent's thread in the list") { list.findViewHolderForAdapterPosition(0) != null && list.adapter!!.itemCount == 1 }

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.deleteView).performClick()
        waitUntil("the empty list") { threads.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
        val again = Robolectric.buildActivity(MessageListActivity::class.java).setup().get()
        waitUntil("the empty list after a reload") { again.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
    }
}
