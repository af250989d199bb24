/*
 * Checks the me tab and the screens it opens against TestBackend.server under Robolectric,
 * comparing what each screen shows or saves with the server's copy of the reader account. The
 * companion holds polling helpers that other test classes import: waitForText returns false on
 * timeout so callers must assert it, waitUntil throws, and withText finds a TextView by its exact
 * text. setUp connects, signs in, keeps the account as it stood before the test in reader, and
 * passes the session id to CDComponent. The coin shop test switches PayTask.answerPaid to decide
 * whether a payment counts as paid, and always switches it back off in a finally block.
 */
package com.tormelin.ereader.ui.activity

import com.tormelin.ereader.TestBackend
import com.alipay.sdk.app.PayTask
import android.app.Dialog
import android.os.Looper
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.ereader3.R
import androidx.recyclerview.widget.RecyclerView
import app.dialog.CommonTipDialog
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.ereader.model.LocalRechargeResult
import com.alibaba.android.arouter.launcher.ARouter
import com.tormelin.ereader.pay.CoinShopActivity
import com.tormelin.ereader.ui.dialog.DetainmentDialog
import com.tormelin.ereader.ui.dialog.PayFailedDialog
import com.tormelin.ereader.pay.wechat.WechatPayInstance
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.tormelin.component.core.CDComponent
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.UserRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class MeServerTest {
    companion object {
        /**
         * The one backend whose SMS codes and user data these tests read.
         */
        private val server = TestBackend.server

        /** Runs the main looper until a TextView under root shows text, or gives up after a few seconds. */
        fun waitForText(root: () -> View, text: String): Boolean {
            // 100 rounds with 50 ms sleeps allow about five seconds.
            repeat(100) {
                shadowOf(Looper.getMainLooper()).idle()
                // root is a function, so each round searches the current tree, for example a
                // dialog window that appears only later.
                if (withText(root(), text) != null) return true
                Thread.sleep(50)
            }
            return false
        }

        /**
         * Unlike waitForText this throws after about five seconds, so a state that never comes
         * fails the test at the wait.
         */
        fun waitUntil(condition: () -> Boolean) {
            repeat(100) {
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return
                Thread.sleep(50)
            }
            throw AssertionError("timed out")
        }

        /**
         * Checks the view itself before its children and returns the first match in child order,
         * or null; the text must match exactly.
         */
        fun withText(v: View, text: String): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { withText(g.getChildAt(it), text) } }
    }

    /**
     * Filled in setUp before the test changes anything; later checks compare the server's current
     * values with it.
     */
    private lateinit var reader: User

    /** The reader account as the server has it now. */
    private fun serverUser() = runBlocking { (UserRepository.getInstance().loginWithPassword("reader", "secret123") as RequestResult.Success).value }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Before
    fun setUp() {
        TestBackend.connect(server)
        reader = serverUser()
        CDComponent.getInstance().setSid(CDId.userSession)
    }

    @Test
    fun purchaseHistoryListsTheBoughtChapter() {
        // The chapter bought through the repository should appear in the history under its title.
        runBlocking { assertTrue(BookRepository().buyOneChapter("1001", "100103") is RequestResult.Success) }

        val activity = Robolectric.buildActivity(PurchaseRecordActivity::class.java).setup().get()

        assertTrue(waitForText({ activity.window.decorView }, "Chapter 3 The Guild"))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.subNameView).text == "Chapter 3 The Guild" }
        // The time column must end in hours and minutes, as in 12:05.
        assertTrue(Regex(".*\\d\\d:\\d\\d").matches(row.findViewById<TextView>(R.id.timeView).text))
    }

    @Test
    fun autoBuyTabListsTheBookWhoseReadOpensItAndCancelTurnsAutoBuyOff() {
        // Turning auto-buy on for book 1002 puts it on the Auto-buy tab.
        runBlocking { assertTrue(BookRepository().updateAutoBulkBuyStatus("1002", true) is RequestResult.Success) }
        val activity = Robolectric.buildActivity(PurchaseRecordActivity::class.java).setup().get()
        val root = { activity.window.decorView }
        withText(root(), "Auto-buy")!!.performClick()

        assertTrue(waitForText(root, "Moonlit Orchard"))
        // The option button opens the book: the started intent carries bookId 1002.
        withText(root(), activity.getString(R.string.purchase_auto_subscription_option))!!.performClick()
        waitUntil { shadowOf(activity).nextStartedActivity?.getStringExtra("bookId") == "1002" }
        withText(root(), activity.getString(R.string.purchase_auto_subscription_cancel))!!.performClick()
        // Cancelling removes the row, and the repository check shows the server's
        // auto-subscription list is now empty.
        waitUntil { withText(root(), "Moonlit Orchard") == null }
        assertTrue(runBlocking { (UserRepository.getInstance().getPurchaseAutoSubscription() as RequestResult.Success).value.itemList.isEmpty() })
    }

    @Test
    fun phoneIsBoundWithTheCodeTheServerSentAndAWrongCodeIsRefused() {
        val activity = Robolectric.buildActivity(BindPhoneActivity::class.java).setup().get()
        val phone = "13800000001"
        activity.findViewById<EditText>(R.id.phoneView).setText(phone)
        activity.findViewById<View>(R.id.getVerificationCodeBtn).performClick()
        waitUntil { server.smsCode(phone) != null }
        val code = server.smsCode(phone)!!

        // Same trick as in the phone login test: a code certain to differ from the one sent.
        activity.findViewById<EditText>(R.id.verificationCodeView).setText(if (code == "000000") "111111" else "000000")
        activity.findViewById<View>(R.id.confirmBindBtn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Wrong verification code" }
        activity.findViewById<EditText>(R.id.verificationCodeView).setText(code)
        activity.findViewById<View>(R.id.confirmBindBtn).performClick()

        // hasBindView becomes visible only after the server accepts the code.
        waitUntil { activity.findViewById<View>(R.id.hasBindView).visibility == View.VISIBLE }
        assertEquals(phone, UserManager.user?.phone)
    }

    @Test
    fun nicknameChangeIsSavedOnTheServer() {
        val activity = Robolectric.buildActivity(ModifyNicknameActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.nicknameView).setText("Night Owl")
        activity.findViewById<View>(R.id.saveBtn).performClick()

        waitUntil { activity.isFinishing }
        assertEquals("Night Owl", serverUser().nickname)
    }

    @Test
    fun meTabShowsTheServersUserAndOpensItsEntries() {
        // An empty user goes in first, so the tab has to replace it with the server's user.
        UserManager.user = User()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestBackend.closeHomePopup(main)
        // The third child of the bottom bar is the me tab.
        main.findViewById<ViewGroup>(R.id.bottomTabLayout).getChildAt(2).performClick()

        // The server's user: its name and its balance now (a cached copy of the user may show first).
        waitUntil { main.findViewById<TextView?>(R.id.nicknameView)?.text?.toString() == reader.nickname &&
            main.findViewById<TextView>(R.id.moneyValueView).text.toString() == reader.money.toString() }
        assertEquals("VIP membership", main.findViewById<TextView>(R.id.dailyCoinsBundleLeftTitleView).text.toString())
        assertFalse(main.findViewById<View>(R.id.bindEmailStatusView).isShown)
        mapOf(R.id.settingsContainer to SettingsActivity::class, R.id.headView to ProfileActivity::class,
            R.id.purchaseRecordContainer to PurchaseRecordActivity::class, R.id.rechargeBtn to CoinShopActivity::class,
            R.id.changeLanguageContainer to ChangeLanguageActivity::class, R.id.dailyCoinsBundleView to VipsMembershipActivity::class).forEach { (id, screen) ->
            assertTrue(main.findViewById<View>(id).isShown)
            // Each entry must be visible and start its own screen; popping the intent keeps one
            // entry's start from being read as the next one's.
            main.findViewById<View>(id).performClick()
            assertEquals(screen.java.name, shadowOf(main).nextStartedActivity?.component?.className)
        }
    }

    @Test
    fun passwordLoginNeedsThePrivacyCheckAndTheRightPassword() {
        CDId.userSession = ""
        UserManager.user = null
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        fun logIn(password: String) {
            login.findViewById<EditText>(R.id.accountView).setText("reader")
            login.findViewById<EditText>(R.id.passwordView).setText(password)
            login.findViewById<View>(R.id.loginBtn).performClick()
        }

        // No privacy consent yet, so the attempt is stopped locally and the toast is there without
        // waiting.
        logIn("wrong-pw")
        assertEquals(login.getString(R.string.agree_privacy_before_login), toast())
        login.findViewById<View>(R.id.agreePrivacyBtn).performClick()
        logIn("wrong-pw")
        // With consent given, the wrong password reaches the server and its message comes back.
        waitUntil { toast() == "Wrong account or password" }
        logIn("secret123")

        waitUntil { shadowOf(login).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        assertEquals("reader", UserManager.user?.account)
        // A successful login also passes the user's nickname to CDComponent.
        assertEquals(reader.nickname, CDComponent.getInstance().userNickname)
    }

    @Test
    fun settingsLogOffLeavesANewGuest() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Log-off takes two confirmations: the positive button of the first dialog, then the
        // confirm button of the CommonTipDialog, which starts MainActivity.
        settings.findViewById<View>(R.id.logoffContainer).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveBtn).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is CommonTipDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmBtn).performClick()

        assertEquals(MainActivity::class.java.name, shadowOf(settings).nextStartedActivity?.component?.className)
        // Afterwards a new automatic account is signed in, with a user id other than the reader's.
        waitUntil { UserManager.user?.isAutoAccount == true }
        assertTrue(UserManager.user!!.userId != reader.userId)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so the dialogs' lines are those a user sees
    fun coinShopOrderBackedOutOfBringsTheServersOfferAndAPaidOneCredits() {
        val results = mutableListOf<String>()
        // Each LiveEventBus key appends its own name, so results records the recharge outcomes in
        // the order the shop posts them.
        for (key in listOf("rechargeFailed", "rechargeCancel", "rechargeSuccess")) LiveEventBus.get<LocalRechargeResult>(key).observeForever { results.add(key) }
        val shop = Robolectric.buildActivity(CoinShopActivity::class.java).setup().get()
        val coins = shop.findViewById<RecyclerView>(R.id.recyclerView)
        val payments = shop.findViewById<RecyclerView>(R.id.paymentListView)
        // Waits until the coin items are listed and every payment row has its icon loaded.
        waitUntil { coins.childCount > 0 && (0 until payments.childCount).all { payments.getChildAt(it).findViewById<ImageView>(R.id.iconView).drawable != null } }
        // The row's texts lie inside it, where the screen shows them.
        val title = coins.getChildAt(0).findViewById<TextView>(R.id.titleView)
        // getLocalVisibleRect is true only when part of the title lies in the visible area, here
        // inside its row.
        assertTrue(title.text == "60 coins" && title.getLocalVisibleRect(Rect()))
        assertEquals(2, payments.childCount)
        // Scrolling brings the 300-coin item into view; the item view that holds its text is
        // clicked to select it.
        coins.scrollToPosition(1)
        waitUntil { withText(coins, "300 coins") != null }
        coins.findContainingItemView(withText(coins, "300 coins")!!)!!.performClick()

        // WeChat reads its order and answers that it is not installed.
        payments.getChildAt(0).performClick()
        shop.findViewById<View>(R.id.buyBtn).performClick()
        // So far results holds a single rechargeFailed, from the order that could not go through
        // WeChat.
        waitUntil { results == listOf("rechargeFailed") }
        // ARouter returns the WeChat pay instance by its route, showing the failure came from the
        // app not being installed.
        assertEquals(false, (ARouter.getInstance().build("/cd_pay_wechat/pay").navigation() as WechatPayInstance).getWXApi()?.isWXAppInstalled)
        // Alipay's payer backs out of the 300-coin item: the server's offer, its countdown running on one line, its
        // tickets with the item's coins; the offer's ticket backed out of too brings the pay-failed dialog, its buttons
        // on a line each, whose "pay again" keeps the ticket, and its close closes it.
        payments.getChildAt(1).performClick()
        // Waits until the latest dialog is of the given type and showing, then returns it.
        fun dialog(type: Class<*>): Dialog {
            waitUntil { ShadowDialog.getLatestDialog().let { type.isInstance(it) && it.isShowing } }
            return ShadowDialog.getLatestDialog()
        }
        shop.findViewById<View>(R.id.buyBtn).performClick()
        val offer = dialog(DetainmentDialog::class.java)
        listOf("Wait, a ticket for you", "With the ticket", "+30").forEach { assertTrue(it, waitForText({ offer.window!!.decorView }, it)) }
        waitUntil { !offer.window!!.decorView.isLayoutRequested }
        // The countdown has to fit on one line at its measured width, which is what the NATIVE
        // graphics mode makes meaningful.
        assertTrue(offer.findViewById<TextView>(R.id.countdownView).let { it.isShown && it.text.startsWith("00 : 1") && it.lineCount == 1 })
        assertEquals(listOf("300 coins", "300 coins"), listOf(R.id.ticket1TwoView, R.id.ticket2TwoView).map { offer.findViewById<TextView>(it).text.toString() })
        // The remark's laid-out text must fit inside the view's content height, so none of it is
        // cut off.
        assertTrue(offer.findViewById<TextView>(R.id.remarkView).let { it.layout.height <= it.height - it.totalPaddingTop - it.totalPaddingBottom })
        offer.findViewById<View>(R.id.enjoyBtn).performClick()
        dialog(PayFailedDialog::class.java).let { failed ->
            waitUntil { !failed.window!!.decorView.isLayoutRequested }
            assertEquals(listOf(1, 1), listOf(R.id.payBtn, R.id.contactServiceBtn).map { failed.findViewById<TextView>(it).lineCount })
            failed.findViewById<View>(R.id.payBtn).performClick()
        }
        // Four results: the WeChat failure, then three backed-out Alipay payments, for the item,
        // its ticket and pay again.
        waitUntil { results.size == 4 }
        val failed = dialog(PayFailedDialog::class.java)
        failed.findViewById<View>(R.id.closeBtn).performClick()
        assertFalse(failed.isShowing)
        assertEquals(listOf("rechargeFailed", "rechargeCancel", "rechargeCancel", "rechargeCancel"), results)
        // No payment went through, so the server's balance still equals the one read in setUp.
        assertEquals(reader.money, serverUser().money)

        // Paid: the item's coins; paid with the offer's ticket: its extra coins as well.
        PayTask.answerPaid(true)
        // The first paid order gives result five. The next order is answered unpaid so the offer
        // comes back (result six), then switched to paid before its ticket is accepted (result
        // seven).
        try {
            shop.findViewById<View>(R.id.buyBtn).performClick()
            waitUntil { results.size == 5 }
            PayTask.answerPaid(false)
            shop.findViewById<View>(R.id.buyBtn).performClick()
            val second = dialog(DetainmentDialog::class.java)
            PayTask.answerPaid(true)
            second.findViewById<View>(R.id.enjoyBtn).performClick()
            waitUntil { results.size == 7 }
        } finally {
            PayTask.answerPaid(false)
        }
        assertEquals(listOf("rechargeSuccess", "rechargeCancel", "rechargeSuccess"), results.drop(4))
        // The balance rises by 300 for the plain purchase and by 330 for the one with the ticket's
        // +30, while the gift coins stay the same.
        assertTrue(waitForText({ shop.window.decorView }, shop.getString(R.string.coin_shop_balance, reader.money + 300 + 330, reader.giftMoney)))
    }

    @Test
    fun vipPageShowsTheServersMembershipAndCards() {
        val vip = Robolectric.buildActivity(VipsMembershipActivity::class.java).setup().get()
        listOf("Not an SVIP yet", "No ads", "VIP library", "Mystery", "VIP picks", "Moonlit Orchard").forEach {
            assertTrue(it, waitForText({ vip.window.decorView }, it))
        }
        // Open SVIP opens a dialog that lists the 365-day plan.
        withText(vip.window.decorView, "Open SVIP")!!.performClick()

        assertTrue(waitForText({ ShadowDialog.getLatestDialog().window!!.decorView }, "SVIP 365 days"))
    }
}
