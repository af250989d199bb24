/*
 * Gson model of a pulled message, where each @SerializedName binds one JSON key. Keys are matched
 * case-sensitively, so mixed-case keys such as HeadFrameUrl and TrackPosition must keep their
 * exact spelling.
 */
package com.tormelin.component.customservice.model

import com.google.gson.annotations.SerializedName

/**
 * Vip status is carried as the Int isVip, while CustomServiceDbMsg stores the Boolean beVip. The
 * entity also adds recipient names and avatars, and read, vote and evaluation state, none of which
 * appear here.
 */
data class PullMsg(

    /**
     * 服务器消息id
     */
    @SerializedName("msgid")
    var msgId: Long = 0L,

    /**
     * 用户id
     */
    @SerializedName("uid")
    var uid: String = "",

    /**
     * 用户昵称
     */
    @SerializedName("nick")
    var nickname: String = "",

    /**
     * 用户头像
     */
    @SerializedName("head")
    var headUrl: String = "",

    /**
     * 用户头像框
     */
    @SerializedName("HeadFrameUrl")
    var headFrameUrl: String = "",

    /**
     * 所属pull用户id
     */
    @SerializedName("touid")
    var toUid: String = "",

    /**
     * 消息内容对象
     */
    @SerializedName("msg")
    var msg: PullMsgContent = PullMsgContent(),

    /**
     * 时间戳--秒
     */
    @SerializedName("ts")
    var timestampStr: String = "",

    /**
     * 时间戳--毫秒
     */
    @SerializedName("tsInMillis")
    var timestampInMillis: Long = 0L,

    /**
     * 点击跳转的数据
     */
    @SerializedName("act")
    var ndActionStr: String = "",

    /**
     * 是否是Vip客户
     */
    @SerializedName("isvip")
    var isVip: Int = 0,

    /**
     * 埋点位置
     */
    @SerializedName("TrackPosition")
    var cdTrackPosition: String = "",

)
