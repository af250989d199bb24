/*
 * Exercises the customer-service chat screens end to end against a local BackendServer listening
 * on the port of the module's configured domain, after logging in so requests carry a session.
 * Each test builds screens with Robolectric, acts through their views and polls with waitUntil
 * until a list entry, a button or stored history reaches the expected state. The server is started
 * once for the class, while a new test instance gives each test its own unread list.
 */
package com.tormelin.component.customservice

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.widget.LinearLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.ereader.service.provider.LiveEventBusConstants
import com.tormelin.ereader.TestBackend
import com.tormelin.ereader.ui.activity.MainActivity
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.core.CDComponent
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.view.ConversationActivity
import com.tormelin.component.customservice.view.ConversationAdapter
import com.tormelin.component.customservice.view.MessageListActivity
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.UserManager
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConversationServerTest {
    /**
     * lazy starts the server on its first use in setUp, so one server on that port serves every
     * test until stopServer closes it after the last.
     */
    companion object {
        // ReaderApplication starts the module on the domain its settings name: the replacement listens there.
        private val server by lazy { BackendServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.cdc_cs_api_domain)).port) }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.close()
    }

    /**
     * Collects every unread count posted on the bus during a test.
     */
    private val unread = ArrayList<Int>()

    /**
     * The cast to Success makes setup fail at once when the login does not succeed, before any
     * screen opens.
     */
    @Before
    fun setUp() = runBlocking {
        server
        LiveEventBus.get(LiveEventBusConstants.SHOW_CUSTOM_SERVICE_UNREAD_TIP, Int::class.java).observeForever { unread.add(it) }
        // Signed in as the login screen leaves it: the user's id and session reach the module.
        UserManager.user = (UserRepository.getInstance().loginWithPassword("reader", "secret123") as RequestResult.Success).value
    }

    /**
     * Polls until condition holds, throwing IllegalStateException with what after 15 s of real
     * time. Each round runs main-looper tasks due within 50 ms of Robolectric's clock, so delayed
     * posts fire, then sleeps 20 ms so work on other threads can post its results.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for: $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views are laid
     * out and its loading starts.
     */
    private fun openChat(): ConversationActivity = Robolectric.buildActivity(ConversationActivity::class.java).setup().get()

    /**
     * toList copies the adapter's messages, so a check reads a snapshot rather than a list the
     * screen keeps changing.
     */
    private fun messagesOf(activity: ConversationActivity): List<CustomServiceDbMsg> =
        (activity.findViewById<RecyclerView>(R.id.conversationListView).adapter as ConversationAdapter).messages.toList()

    private fun send(activity: ConversationActivity, text: String) {
        activity.findViewById<EditText>(R.id.inputView).setText(text)
        activity.findViewById<View>(R.id.sendBtn).performClick()
    }

    @Test
    fun chatFromTheMeTabIsStoredShownAndAnsweredThroughThePull() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestBackend.closeHomePopup(main)
        // The third bottom tab is opened because contactServiceContainer is expected there.
        main.findViewById<LinearLayout>(R.id.bottomTabLayout).getChildAt(2).performClick()
        // idle runs the tab switch's posted work, so the container exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.contactServiceContainer).performClick()
        // The chat is built from the Intent the click started, read from the shadow, so it opens
        // as the app asked.
        val chat = Robolectric.buildActivity(ConversationActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        send(chat, "Coins not received")

        waitUntil("the agent's answer in the list") { messagesOf(chat).any { it.msg.content.startsWith("Coins can take") } }
        // last picks the newest own message with this text, the one this send added.
        val sent = messagesOf(chat).last { it.beMyMsgType && it.msg.content == "Coins not received" }
        assertTrue(sent.sendSuccess)
        waitUntil("the app's listener posting the unread count") { unread.isNotEmpty() }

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
        // Clearing the session makes the next send fail, which the wait below expects.
        CDComponent.getInstance().setSid("")
        send(chat, "Is anyone there?")

        waitUntil("the failed send") { messagesOf(chat).any { it.msg.content == "Is anyone there?" && !it.sendSuccess } }
        val list = chat.findViewById<RecyclerView>(R.id.conversationListView)
        // indexOfLast gives the adapter position of this message's row, which carries the retry
        // button.
        val index = messagesOf(chat).indexOfLast { it.msg.content == "Is anyone there?" }
        waitUntil("the retry button") { list.findViewHolderForAdapterPosition(index)?.itemView?.findViewById<View>(R.id.failedBtn)?.visibility == View.VISIBLE }

        CDComponent.getInstance().setSid(CDId.userSession)
        list.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.failedBtn).performClick()
        // all ends the wait only when every message with this text is marked sent.
        waitUntil("the resent message") { messagesOf(chat).filter { it.msg.content == "Is anyone there?" }.all { it.sendSuccess } }
        waitUntil("the retry button hidden") { list.findViewHolderForAdapterPosition(index)?.itemView?.findViewById<View>(R.id.failedBtn)?.visibility == View.GONE }
    }

    @Test
    fun closedSessionIsRatedOnItsCard() {
        val chat = openChat()
        send(chat, "I need an agent")
        val close = chat.findViewById<View>(R.id.closeServiceBtn)
        // Visibility is polled because the button is not expected until the send has been
        // processed.
        waitUntil("the close-service button") { close.visibility == View.VISIBLE }

        close.performClick()
        val list = chat.findViewById<RecyclerView>(R.id.conversationListView)
        // The wait needs the card as the last message and its row laid out, since the card's views
        // are read from that row next.
        waitUntil("the rating card") { messagesOf(chat).lastOrNull()?.msg?.msgType == 104 && list.findViewHolderForAdapterPosition(messagesOf(chat).size - 1) != null }
        assertEquals(View.GONE, close.visibility)
        val card = list.findViewHolderForAdapterPosition(messagesOf(chat).size - 1)!!.itemView
        val tags = card.findViewById<RecyclerView>(R.id.evaluateTagListView)
        // childCount counts laid-out rows, so this also waits for the tag list to fill.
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
        // An itemCount of 1 means the chat just sent is the only thread, so position 0 is that
        // thread.
        waitUntil("the agent's thread in the list") { list.findViewHolderForAdapterPosition(0) != null && list.adapter!!.itemCount == 1 }

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.deleteView).performClick()
        waitUntil("the empty list") { threads.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
        // A fresh MessageListActivity shows the deletion was stored, not only dropped from the
        // first screen's adapter.
        val again = Robolectric.buildActivity(MessageListActivity::class.java).setup().get()
        waitUntil("the empty list after a reload") { again.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
    }

    /**
     * NATIVE graphics mode gives real bitmap encoding, so the JPEG written below has real content.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pictureFromTheGalleryIsSentAndAnswered() {
        val chat = openChat()
        val picture = File(chat.cacheDir, "picked.jpg")
        // Writes a small JPEG into the app cache for the gallery result to point at.
        picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(chat.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        chat.findViewById<View>(R.id.selectPicBtn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.chooseAvatarFromGalleryView).performClick()
        // The gallery Intent is captured rather than launched; receiveResult answers it with the
        // file's Uri as a picked picture.
        val pick = shadowOf(chat).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        waitUntil("the agent's answer to the picture") { messagesOf(chat).any { it.msg.content.startsWith("We received your picture") } }
        val sent = messagesOf(chat).last { it.beMyMsgType && it.msg.content.endsWith(".jpg") }
        assertTrue(sent.sendSuccess)
        // The message content is read as a file path, so it must name a non-empty file.
        assertTrue("the message shows the cached copy", File(sent.msg.content).length() > 0)
    }
}
