package com.tormelin.ereader.push.umeng

import android.os.Looper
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
}
