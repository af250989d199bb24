/*
 * Holds one push message payload read from JSON by Gson, with each property bound to its wire key
 * through @SerializedName.
 */
package com.tormelin.ereader.push.base

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor, and keys missing from
 * the JSON keep the empty string or a badge of zero.
 */
data class PushMessage(
    @SerializedName("msgid")
    val msgId:String = "",
    @SerializedName("uid")
    val uid:String="",
    @SerializedName("nick")
    val nick:String="",  //好友昵称
    @SerializedName("head")
    val head:String="",  //头像
    @SerializedName("touid")
    val toUid:String="",
    @SerializedName("title")
    val title:String="",  //标题
    @SerializedName("msg")
    val msg:String="",  //消息内容
    @SerializedName("newMsg")
    val newMsg:String="",  //新的消息内容
    @SerializedName("ts")
    val ts:String="",  //时间
    @SerializedName("type")
    val type:String="",
    @SerializedName("act")
    val act:String="",
    @SerializedName("ts2")
    val ts2:String="",
    @SerializedName("source")
    val source:String="",
    @SerializedName("isvip")
    val isVip:String="",
    @SerializedName("badge")
    val badge:Int=0
)
