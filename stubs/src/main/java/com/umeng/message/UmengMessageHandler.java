// Stand-in for the Umeng push SDK's message handler (com.umeng.message.UmengMessageHandler): every delivered
// message goes through handleMessage, which passes custom messages on to dealWithCustomMessage.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void handleMessage(Context context, UMessage msg) {
        // Notification messages are dropped; the SDK shows them.
        if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
            dealWithCustomMessage(context, msg);
        }
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
