/*
 * Room entity for one row of the message table. It stores sender and recipient profiles, content
 * persisted through PullMsgContentConverter, timestamps, and send, read, vote and evaluation
 * state. Fields marked @Ignore exist only in memory.
 */
package com.tormelin.component.customservice.db

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

import com.tormelin.component.customservice.model.PullMsgContent

@Entity(tableName = "message")
@TypeConverters(PullMsgContentConverter::class)
class CustomServiceDbMsg() {

    /**
     * With autoGenerate, a value of 0 counts as unset, so keeping the default lets SQLite assign
     * the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var localMsgId: Long = 0L //房间内消息的唯一id
    var serverMsgId: Long = 0L //服务器消息id
    var threadId: String = ""//消息所属的线程id
    var uid: String = ""//客户的uid
    var nickname: String = ""//客户昵称
    var headUrl: String = ""//客户头像
    var headFrameUrl: String = ""//客户头像框，可能为空
    var toUid: String = ""//要发送的pull用户的uid
    var toNickname: String = ""//要发送的pull用户的昵称
    var toHeadUrl: String = ""//要发送的pull用户的头像
    var toHeadFrameUrl: String = ""//要发送的pull用户的头像框，可能为空
    var msg: PullMsgContent = PullMsgContent()//消息内容

    /**
     * 时间戳-秒
     */
    var timestampStr: String = ""//服务器时间戳，一个时间点可能有多条消息
    var timestampInMillis: Long = 0L //服务器时间戳，一个时间点可能有多条消息
    var ndActionStr: String = ""//点击跳转的数据
    var beVip: Boolean = false //是否是Vip
    var beMyMsgType: Boolean = false //是否是我的消息

    /**
     * This column is created for old databases by migration1To2, and its empty default matches the
     * SQL DEFAULT ''.
     */
    var cdTrackPosition: String = "" //埋点位置

    var showTime: Boolean = false//是否显示时间

    /**
     * Defaults to true, so a message counts as sent unless this flag is set to false.
     */
    var sendSuccess: Boolean = true//消息发送成功与否

    var voteStatus: Int = 0
    var hasRead: Boolean = false
    var hasEvaluated: Boolean = false
    var evaluatedResultStr: String = ""
    var votedResultStr: String = ""

    /**
     * Ignored fields are neither written nor read back, so a loaded row holds 0 and empty strings
     * here.
     */
    @Ignore
    var evaluateTagType: Int = 0

    /**
     * 评价结果
     */
    @Ignore
    var evaluateTagStr: String = ""

    /**
     * 评价结果补充意见
     */
    @Ignore
    var evaluateComment: String = ""

}
