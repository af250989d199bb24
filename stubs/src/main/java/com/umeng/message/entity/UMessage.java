// Stand-in for the Umeng push SDK's message (com.umeng.message.entity.UMessage): a message a test or the
// start hands to PushAgent; custom holds the app's own payload.
package com.umeng.message.entity;

public class UMessage {
    public static final String DISPLAY_TYPE_CUSTOM = "custom";
    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";

    public String msg_id;
    public String display_type;
    public String title;
    public String text;
    public String custom;

    /**
     * Unlike the SDK's, which parses JSON, takes three fields.
     */
    public UMessage(String msgId, String displayType, String custom) {
        this.msg_id = msgId;
        this.display_type = displayType;
        this.custom = custom;
    }
}
