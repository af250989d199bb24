/*
 * Drives the me tab's account screens under Robolectric against TestBackend.server, which also
 * reports the SMS codes it sends. Before each test the "reader" account signs in by password and
 * its session id goes to CDComponent, so the screens act as that user. serverUser() signs in again
 * to read back what the server stores now. Each test fills fields and clicks through the type and
 * click helpers. It then waits with MeServerTest's waitUntil, which throws if the condition never
 * holds, before checking a toast, the next started activity or the server's copy of the user.
 */
package com.tormelin.ereader.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.CommonTipDialog
import com.tormelin.component.core.CDComponent
import com.tormelin.ereader.TestBackend
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.ui.activity.MeServerTest.Companion.waitUntil
import com.tormelin.ereader3.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The account screens of the me tab that MeServerTest leaves out, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class MeAccountTest {
    /**
     * The same instance is handed to connect and later asked for SMS codes and its base URL, so
     * all three refer to one backend.
     */
    private val server = TestBackend.server

    /**
     * Returns the raw result, so a wrong password gives an Error instead of throwing.
     */
    private fun logIn(password: String = "secret123") = runBlocking { UserRepository.getInstance().loginWithPassword("reader", password) }

    /**
     * The cast to Success fails the test once the current password no longer works.
     */
    private fun serverUser() = (logIn() as RequestResult.Success).value

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    @Before
    fun setUp() {
        TestBackend.connect(server)
        // The login runs before setSid, which takes CDId.userSession as the login leaves it.
        serverUser()
        CDComponent.getInstance().setSid(CDId.userSession)
    }

    @Test
    fun phoneLoginTakesOnlyTheCodeTheServerSent() {
        val login = Robolectric.buildActivity(PhoneLoginActivity::class.java).setup().get()
        val phone = "13900000002"
        login.type(R.id.phoneView, phone)
        login.click(R.id.getVerificationCodeBtn)
        waitUntil { server.smsCode(phone) != null }
        val code = server.smsCode(phone)!!

        // Picks a code certain to differ from the one sent: 000000, or 111111 when 000000 was the
        // real code.
        login.type(R.id.verificationCodeView, if (code == "000000") "111111" else "000000")
        login.click(R.id.confirmBindBtn)
        // The wrong code must come back with the server's message before the real one is tried.
        waitUntil { toast() == "Wrong verification code" }
        login.type(R.id.verificationCodeView, code)
        login.click(R.id.confirmBindBtn)

        // Success means MainActivity starts and the signed-in user now carries the phone number.
        waitUntil { shadowOf(login).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        assertEquals(phone, UserManager.user?.phone)
    }

    @Test
    fun emailBindingRefusedForABadAddressThenStored() {
        val bind = Robolectric.buildActivity(BindEmailActivity::class.java).setup().get()
        bind.type(R.id.emailView, "reader-at-example")
        bind.click(R.id.bindEmailBtn)
        waitUntil { toast() == "Invalid email address" }
        // Moves the main looper's clock two seconds on, so the second click does not come within
        // two seconds of the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        bind.type(R.id.emailView, "reader@example.com")
        bind.click(R.id.bindEmailBtn)

        // A CommonTipDialog marks success, and the server's stored email confirms it.
        waitUntil { ShadowDialog.getLatestDialog() is CommonTipDialog }
        assertEquals("reader@example.com", serverUser().email)
    }

    @Test
    fun passwordResetChecksMatchAndLengthThenChangesThePassword() {
        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java).setup().get()
        fun reset(new: String, again: String) {
            reset.type(R.id.oldPasswordView, "secret123")
            reset.type(R.id.newPasswordView, new)
            reset.type(R.id.newPasswordAgainView, again)
            reset.click(R.id.confirmBtn)
        }

        // Three attempts in order: a mismatch, then a five-character password refused as too
        // short, then a valid change. The first two toasts are read without waiting, so those
        // checks run before any request.
        reset("secret456", "secret457")
        assertEquals(reset.getString(R.string.password_no_same), toast())
        reset("abc12", "abc12")
        assertEquals(reset.getString(R.string.password_length_less), toast())
        reset("secret456", "secret456")
        waitUntil { reset.isFinishing }
        // The finally block restores secret123, even after a failed assertion, so setUp and the
        // other tests can still sign in.
        try {
            assertTrue(logIn("secret123") is RequestResult.Error)
            assertTrue(logIn("secret456") is RequestResult.Success)
        } finally {
            runBlocking { UserRepository.getInstance().resetPassword("secret456", "secret123") }
        }
    }

    @Test
    fun aGuestSetsAPasswordWithoutAnOldOneAndSignsInWithIt() {
        // With no session and no user, autoLogin signs in an automatic account, whose account name
        // is kept for the password login at the end.
        CDId.userSession = ""
        UserManager.user = null
        runBlocking { UserRepository.getInstance().autoLogin() }
        val guest = UserManager.user!!.account
        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The old-password field is hidden for this account, so only the two new-password fields
        // are filled.
        assertFalse(reset.findViewById<View>(R.id.oldPasswordContainer).isShown)
        reset.type(R.id.newPasswordView, "guestpw1")
        reset.type(R.id.newPasswordAgainView, "guestpw1")
        reset.click(R.id.confirmBtn)

        // The screen finishes, then the app signs the account in again: no longer a guest.
        waitUntil { reset.isFinishing && UserManager.user?.isAutoAccount == false }
        // The former guest's account name now signs in with the password just set.
        assertTrue(runBlocking { UserRepository.getInstance().loginWithPassword(guest, "guestpw1") } is RequestResult.Success)
    }

    @Test
    fun introductionChangeIsSavedOnTheServer() {
        val modify = Robolectric.buildActivity(ModifyIntroduceActivity::class.java).setup().get()
        modify.type(R.id.introduceView, "Reads fantasy at night")
        modify.click(R.id.saveBtn)

        waitUntil { modify.isFinishing }
        assertEquals("Reads fantasy at night", serverUser().introduction)
    }

    @Test
    fun genderChosenOnTheProfileIsSavedOnTheServer() {
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // The gender dialog's women option is stored on the server as 2.
        profile.click(R.id.genderContainer)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.chooseGenderWomenView).performClick()

        waitUntil { toast() == profile.getString(R.string.modify_success) }
        assertEquals(2, serverUser().sex)
    }

    @Test
    fun switchingAnUnboundAccountOffersPhoneBindingOrGoesToLogin() {
        // An empty User has no bound phone, so switching accounts asks for a binding first: the
        // negative button goes to LoginActivity, the positive one to BindPhoneActivity.
        UserManager.user = User()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        for ((button, screen) in listOf(R.id.negativeBtn to LoginActivity::class, R.id.positiveBtn to BindPhoneActivity::class)) {
            settings.click(R.id.switchAccountContainer)
            ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
            // nextStartedActivity pops the intent, so each round sees only what its own click
            // started.
            assertEquals(screen.java.name, shadowOf(settings).nextStartedActivity?.component?.className)
        }
    }

    @Test
    fun avatarPickedAndCroppedIsUploaded() {
        // The storage permissions are granted up front, so choosing the gallery starts the picker
        // at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        profile.click(R.id.avatarContainer)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.chooseAvatarFromGalleryView).performClick()
        // A real 40 × 40 PNG in the cache dir gives the screen a file URI with readable image
        // data.
        val photo = File(profile.cacheDir, "photo.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The first activity started for a result is the gallery pick; answering it with the file
        // URI makes the screen start the crop activity.
        val pick = shadowOf(profile).nextStartedActivityForResult
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        // The crop app writes the square picture where the screen asked.
        val crop = shadowOf(profile).nextStartedActivityForResult
        // EXTRA_OUTPUT names the file the screen reads after cropping; copying the photo there and
        // returning RESULT_OK with no data completes the crop.
        photo.copyTo(File(crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!), true)
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null)

        waitUntil { toast() == profile.getString(R.string.modify_success) }
        // The uploaded picture must be served under the backend's avatar/ path.
        assertTrue(serverUser().headImgUrl.startsWith(server.baseUrl() + "avatar/"))
    }

    @Test
    fun choosingALanguageLoadsItsStringsAndRestartsTheMainScreen() {
        val change = Robolectric.buildActivity(ChangeLanguageActivity::class.java).setup().get()
        val list = change.findViewById<RecyclerView>(R.id.languageListView)
        // Three languages are listed, and confirm stays disabled until one is chosen.
        waitUntil { list.childCount == 3 }
        assertFalse(change.findViewById<View>(R.id.confirmBtn).isEnabled)
        // The second row is language id 2. After the restart the app's resource context returns
        // that language's about_us text.
        list.getChildAt(1).performClick()
        change.click(R.id.confirmBtn)

        waitUntil { shadowOf(change).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        assertEquals(2, CDComponent.getInstance().langId)
        assertEquals("關於我們", CDApplication.RESOURCE_CONTEXT.getString(R.string.about_us))
    }

    @Test
    fun aboutShowsTheVersionAndClearsTheCache() {
        // A file under download/ in the app's base dir gives the cache clear something to delete.
        val cached = File(CDConstants.baseDirPath, "download/1001.txt").apply { parentFile!!.mkdirs(); writeText("chapter") }
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals(about.getString(R.string.app_version_prefix, "1.0"), about.findViewById<TextView>(R.id.versionView).text.toString())
        // The version code shows only after 20 taps within 30 s (the clock past its first 30 s, as on a device).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        // Nineteen taps leave the version code hidden and the twentieth shows it, so the threshold
        // is exactly 20.
        repeat(19) { about.click(R.id.versionView) }
        assertFalse(about.findViewById<View>(R.id.versionCodeView).isShown)
        about.click(R.id.versionView)
        assertTrue(about.findViewById<View>(R.id.versionCodeView).isShown)
        about.click(R.id.clearReadCacheView)

        waitUntil { toast() == about.getString(R.string.clear_read_cache_success) }
        // The toast alone does not prove the clear, so the file's absence is checked too.
        assertFalse(cached.exists())
    }
}
