/*
 * Room DAO for the states table: lists all rows or fetches one by its composite _id, giving null
 * if it is missing. Insertion replaces on conflict.
 */
package com.sky.core.player.sdk.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface StateDao {

    @Query(value = "select * from states")
    fun getAll(): List<StateEntity>

    @Query(value = "select * from states where _id = :id")
    fun get(id: String): StateEntity?

    @Insert(onConflict = 1)
    fun insertOrReplace(state: StateEntity)

    @Delete
    fun delete(state: StateEntity)

    @Query(value = "DELETE FROM states")
    fun clear()
}
