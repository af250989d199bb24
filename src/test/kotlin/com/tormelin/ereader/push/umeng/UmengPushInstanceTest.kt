package com.tormelin.ereader.push.umeng

import android.net.Uri
import android.os.Looper
import com.tormelin.ereader.server.BackendServer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.push.base.PushMessage
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UmengPushInstanceTest {
    @Test
    fun aCustomPushMessageReachesTheAppOverThePushMessageBus() {
        val app = RuntimeEnvironment.getApplication()
        // As the app's start sets them: registration reports the device token to the backend.
        CDApplication.CONTEXT = app
        CDConstants.init(app)
        val received = ArrayList<PushMessage>()
        LiveEventBus.get("pushMessageReceived", PushMessage::class.java).observeForever { received.add(it) }

        UmengPushInstance(app)
        PushAgent.getInstance(app).deliverMessage(
            UMessage("m1", UMessage.DISPLAY_TYPE_CUSTOM, """{"msgid":"7","title":"New chapter","act":"ndaction:readonline(bookid=12&chapterindex=3)"}""")
        )
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, received.size)
        assertEquals("7", received[0].msgId)
        assertEquals("ndaction:readonline(bookid=12&chapterindex=3)", received[0].act)
    }

    @Test
    fun registrationReportsTheDeviceTokenToTheServer() {
        val app = RuntimeEnvironment.getApplication()
        // The legacy request goes to the base_url the settings name: the replacement listens there.
        BackendServer.start(Uri.parse(app.getString(R.string.base_url)).port).use { server ->
            UmengPushInstance(app)
            val token = PushAgent.getInstance(app).registrationId
            repeat(200) {
                shadowOf(Looper.getMainLooper()).idle()
                if (server.pushTokenOwner(token) != null) return
                Thread.sleep(20)
            }
            throw AssertionError("push token $token never reported")
        }
    }
}
