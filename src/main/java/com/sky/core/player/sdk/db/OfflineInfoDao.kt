/*
 * Room DAO for the offline table: reads all rows or one by _id, giving null when it is absent.
 * Insertion uses conflict strategy 1, which replaces a row with the same key.
 */
package com.sky.core.player.sdk.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface OfflineInfoDao {

    @Query(value = "select * from offline")
    fun getAll(): List<OfflineInfo>

    @Query(value = "select * from offline where _id = :contentId")
    fun get(contentId: String): OfflineInfo?

    @Insert(onConflict = 1)
    fun insertOrReplace(offlineInfo: OfflineInfo)

    @Delete
    fun delete(offlineInfo: OfflineInfo)

    @Query(value = "DELETE FROM offline")
    fun clear()
}
