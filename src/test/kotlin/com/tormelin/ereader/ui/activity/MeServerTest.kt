package com.tormelin.ereader.ui.activity

import com.tormelin.ereader.TestBackend
import android.app.Activity
import android.app.Application
import com.alipay.sdk.app.PayTask
import com.tormelin.ereader.pay.base.IPayCallback
import com.tormelin.ereader.pay.base.PayManager
import com.tormelin.ereader.pay.base.model.PayRequestItem
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.tormelin.ereader3.R
import org.robolectric.shadows.ShadowToast
import com.tormelin.component.core.CDComponent
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.viewmodel.UserCenterViewModel
import com.tormelin.component.http.CDHttpException
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.SignInDataSource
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// ReaderApplication is not in the build yet (compile-exclude.txt).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MeServerTest {
    companion object {
        private val server = BackendServer.start(0)

        @AfterClass
        @JvmStatic
        fun stopServer() = server.close()

        /** Runs the main looper until a TextView under root shows text, or gives up after a few seconds. */
        fun waitForText(root: () -> View, text: String): Boolean {
            repeat(100) {
                shadowOf(Looper.getMainLooper()).idle()
                if (hasText(root(), text)) return true
                Thread.sleep(50)
            }
            return false
        }

        fun waitUntil(condition: () -> Boolean) {
            repeat(100) {
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return
                Thread.sleep(50)
            }
            throw AssertionError("timed out")
        }

        private fun hasText(v: View, text: String): Boolean =
            (v is TextView && v.text.toString() == text) ||
                (v is ViewGroup && (0 until v.childCount).any { hasText(v.getChildAt(it), text) })
    }

    @Before
    fun setUp() {
        TestBackend.connect(server)
        runBlocking { assertTrue(UserRepository.getInstance().loginWithPassword("reader", "secret123") is RequestResult.Success) }
        CDComponent.getInstance().setSid(CDId.userSession)
    }

    @Test
    fun purchaseHistoryListsTheBoughtChapter() {
        runBlocking { assertTrue(BookRepository().buyOneChapter("1001", "100103") is RequestResult.Success) }

        val activity = Robolectric.buildActivity(PurchaseRecordActivity::class.java).setup().get()

        assertTrue(waitForText({ activity.window.decorView }, "Chapter 3 The Guild"))
    }

    @Test
    fun passwordLoginTakesTheAccountAndAWrongPasswordShowsTheServersError() {
        val viewModel = UserCenterViewModel()
        val results = mutableListOf<Result2<User>>()
        viewModel.loginResultObservable.observeForever { results.add(it) }

        viewModel.loginWithPassword("reader", "wrong")
        waitUntil { results.size == 1 }
        viewModel.loginWithPassword("reader", "secret123")
        waitUntil { results.size == 2 }

        assertEquals("Wrong account or password", (results[0] as Result2.Failure).exception?.message)
        assertEquals("reader", (results[1] as Result2.Success).value?.account)
        assertEquals("reader", UserManager.user?.account)
    }

    @Test
    fun phoneIsBoundWithTheCodeTheServerSentAndAWrongCodeIsRefused() {
        val activity = Robolectric.buildActivity(BindPhoneActivity::class.java).setup().get()
        val phone = "13800000001"
        activity.findViewById<EditText>(R.id.phoneView).setText(phone)
        activity.findViewById<View>(R.id.getVerificationCodeBtn).performClick()
        waitUntil { server.smsCode(phone) != null }
        val code = server.smsCode(phone)!!

        activity.findViewById<EditText>(R.id.verificationCodeView).setText(if (code == "000000") "111111" else "000000")
        activity.findViewById<View>(R.id.confirmBindBtn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Wrong verification code" }
        activity.findViewById<EditText>(R.id.verificationCodeView).setText(code)
        activity.findViewById<View>(R.id.confirmBindBtn).performClick()

        waitUntil { activity.findViewById<View>(R.id.hasBindView).visibility == View.VISIBLE }
        assertEquals(phone, UserManager.user?.phone)
    }

    @Test
    fun alipayAnsweringUnpaidAddsNoCoinsAndAPaidAnswerCreditsTheOrder() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        suspend fun coins() = (UserRepository.getInstance().loginWithPassword("reader", "secret123") as RequestResult.Success).value.money
        val outcomes = mutableListOf<String>()
        val callback = object : IPayCallback {
            override fun success() { outcomes.add("success") }
            override fun cancel() { outcomes.add("cancel") }
            override fun failed(code: Int, msg: String) { outcomes.add("failed $code") }
        }
        val item = PayRequestItem(1, "coin1", "1", "6")
        fun pay() {
            val channel = PayManager.getPayCategoryByCode(3)!!.channelList.first()
            val order = runBlocking { PayManager.createOrder(channel.payType, channel.payId, item.payConfigId, item.itemId, item.shopItemId, item.orderPrice, item.couponId, item.paySource, "") }
            PayManager.pay("/cd_pay_alipay/pay", activity, item, order!!, callback)
        }
        runBlocking { assertTrue(PayManager.requestPayConfig()) }
        val before = runBlocking { coins() }

        pay()
        waitUntil { outcomes.size == 1 }
        assertEquals("failed 4000", outcomes[0])
        assertEquals(before, runBlocking { coins() })

        PayTask.answerPaid(true)
        try {
            pay()
            waitUntil { outcomes.size == 2 }
        } finally {
            PayTask.answerPaid(false)
        }
        assertEquals("success", outcomes[1])
        assertEquals(before + 60, runBlocking { coins() })
    }

    @Test
    fun nicknameChangeIsSavedOnTheServer() {
        val activity = Robolectric.buildActivity(ModifyNicknameActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.nicknameView).setText("Night Owl")
        activity.findViewById<View>(R.id.saveBtn).performClick()

        waitUntil { activity.isFinishing }
        assertEquals("Night Owl", runBlocking { (UserRepository.getInstance().loginWithPassword("reader", "secret123") as RequestResult.Success).value.nickname })
    }

    @Test
    fun logOffLeavesANewGuest() {
        val viewModel = UserCenterViewModel()
        val results = mutableListOf<Boolean>()
        viewModel.logoffObservable.observeForever { results.add(it) }

        viewModel.logoffAccount()
        waitUntil { results.isNotEmpty() && UserManager.user?.account != "reader" }

        assertEquals(listOf(true), results)
        assertTrue(UserManager.user!!.isAutoAccount)
    }

    @Test
    fun signInGivesTodaysRewardOnce() = runBlocking {
        val source = SignInDataSource()
        suspend fun gift() = (UserRepository.getInstance().loginWithPassword("reader", "secret123") as RequestResult.Success).value.giftMoney
        val before = gift()

        val first = source.signIn() as RequestResult.Success
        val second = source.signIn()

        assertTrue(first.value.isSign && first.value.gainGift > 0)
        assertEquals("You have already signed in today", ((second as RequestResult.Error).exception as CDHttpException).message)
        assertEquals(before + first.value.gainGift, gift())
        assertTrue((source.getWeeklySignIn() as RequestResult.Success).value.hasSigned)
    }
}
