// Stand-in for the Umeng push SDK's tracker (com.umeng.message.UTrack): it keeps the ids of the messages
// marked as clicked and reports nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public final class UTrack {
    private static final UTrack INSTANCE = new UTrack();
    private final List<String> clickedMsgIds = new ArrayList<>();

    public static UTrack getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void trackMsgClick(UMessage msg) {
        clickedMsgIds.add(msg.msg_id);
    }
}
