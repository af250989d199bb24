/*
 * Shared helpers that point the app at one lazily started BackendServer, sign users in through
 * UserRepository, and close the home pop-up. connect must run before signIn, because signIn's
 * requests go through the client that connect configures. signIn first clears the session and the
 * kept user, so an earlier test's login does not carry over.
 */
package com.tormelin.ereader

import android.app.Activity
import android.os.Looper
import android.view.View
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.server.BackendServer
import com.tormelin.ereader.ui.dialog.PopupAdDialog
import com.tormelin.ereader3.R
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * One backend replacement for every test class of a run: the repositories are singletons that keep
 * the service they built on first use, bound to the first address they were given. Tests therefore
 * share its state (each test that needs a clean shelf signs in a new visitor).
 */
object TestBackend {
    /**
     * Port 0 lets the system pick a free port. The first access in a run starts the server and
     * later accesses reuse it.
     */
    val server: BackendServer by lazy { BackendServer.start(0) }

    /** Applies the app's settings and points its HTTP client at [to], as the start does with base_url. */
    fun connect(to: BackendServer = server) {
        val app = RuntimeEnvironment.getApplication()
        CDApplication.CONTEXT = app
        CDConstants.init(app)
        CDComponent.init(app, CDComponentConfigs().setAppKey(CDConstants.APP_KEY).setHttpBaseUrl(to.baseUrl()), false)
        // The same address goes both into the component config and onto CDHttpRequest. Calling
        // connect(to) with another server therefore moves both together.
        CDHttpRequest.setBaseUrl(to.baseUrl())
    }

    /** Signs [account] in (null: a new visitor with no coins) and keeps the user as the login screen does; gives the user's coins. */
    fun signIn(account: String?): Int = runBlocking {
        CDId.userSession = ""
        UserManager.user = null
        // For null, autoLogin creates the visitor. The elvis return on the next line then ends the
        // block with 0 coins before any password login.
        if (account == null) UserRepository.getInstance().autoLogin()
        val user = UserRepository.getInstance().loginWithPassword(account ?: return@runBlocking 0, "secret123")
        // Passes on the session now held in CDId.userSession. It was cleared above, so only a
        // session set by this login can be sent.
        CDComponent.getInstance().setSid(CDId.userSession)
        (user as RequestResult.Success).value.let { UserManager.user = it; it.money + it.giftMoney }
    }

    /** Closes the home pop-up (the seed's) once it shows over [main], as a user does: its close view. */
    fun closeHomePopup(main: Activity) {
        // Polls up to 200 times, advancing 20 ms of looper time and 20 ms of real time each round,
        // about four seconds in all. If no pop-up appears, it returns without failing.
        repeat(200) {
            // Only a showing PopupAdDialog owned by main counts. A dialog left over from another
            // activity in the shared run is skipped.
            val popup = ShadowDialog.getShownDialogs().firstOrNull { it is PopupAdDialog && it.isShowing && it.ownerActivity == main }
            if (popup != null) {
                popup.findViewById<View>(R.id.closeBtn).performClick()
                return
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }
}
