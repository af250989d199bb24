// Stand-in for the Umeng push SDK's agent (com.umeng.message.PushAgent), which no registry here serves and
// which needs Umeng's servers. Registration succeeds with a device token made on this device (kept in
// preferences, as the SDK keeps its registration id); no network. A message that a test or the start hands to
// deliverMessage reaches the app's message handler on the main thread.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public final class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private int displayNotificationNumber = 1;
    private final int[] noDisturbMode = new int[4];

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences("umeng_push_standin", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /**
     * Kept only: nothing here shows notifications, so this count and the quiet hours below change
     * nothing.
     */
    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
        noDisturbMode[0] = startHour;
        noDisturbMode[1] = startMinute;
        noDisturbMode[2] = endHour;
        noDisturbMode[3] = endMinute;
    }

    /** Answers on the main thread, as the SDK answers after its round trip. */
    public void register(final IUmengRegisterCallback callback) {
        // Never answers onFailure, unlike the SDK, whose registration can fail; once saved, the
        // token is reused on later starts.
        String token = prefs.getString("deviceToken", "");
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.nanoTime());
            prefs.edit().putString("deviceToken", token).apply();
        }
        final String deviceToken = token;
        if (callback != null) {
            mainHandler.post(() -> callback.onSuccess(deviceToken));
        }
    }

    /** The device token of an earlier registration, empty before the first one. */
    public String getRegistrationId() {
        return prefs.getString("deviceToken", "");
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    /**
     * Does nothing here; the SDK reports the app launch for its push statistics.
     */
    public void onAppStart() {
    }

    /** Hands a message to the app's handler as the SDK does when one arrives. */
    public void deliverMessage(final UMessage msg) {
        mainHandler.post(() -> {
            UmengMessageHandler handler = messageHandler;
            if (handler != null) {
                handler.handleMessage(context, msg);
            }
        });
    }
}
