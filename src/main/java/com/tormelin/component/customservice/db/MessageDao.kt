/*
 * Room queries over `message`, mostly per thread. Inserts return the new row ids in argument
 * order, updateMsg matches rows on localMsgId, and reads come newest first.
 */
package com.tormelin.component.customservice.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface MessageDao {

    @Insert
    fun insertMsgs(vararg messages: CustomServiceDbMsg): LongArray

    @Update
    fun updateMsg(message: CustomServiceDbMsg): Int

    @Query("delete FROM message where threadId =:threadId")
    fun deleteByThread(threadId: String): Int

    @Query("update message set hasRead =1 where threadId =:threadId")
    fun markRead(threadId: String)

    @Query("SELECT * FROM message where threadId =:threadId order by timestampInMillis desc LIMIT :count")
    fun queryLatestByThread(threadId: String, count: Int): List<CustomServiceDbMsg>

    @Query("SELECT * FROM message where threadId =:threadId order by localMsgId desc LIMIT 2")
    fun queryRecentByThread(threadId: String): List<CustomServiceDbMsg>

    /**
     * SQLite fills the bare columns from the row that holds each thread's largest
     * timestampInMillis, giving one newest message per thread.
     */
    @Query("SELECT *, MAX(timestampInMillis) FROM message GROUP BY threadId")
    fun queryLatestMsgPerThread(): List<CustomServiceDbMsg>

    @Query("select count(*) from message where hasRead = 0")
    fun countUnread(): Int
}
