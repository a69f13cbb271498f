/*
 * Room row for the offline table, keyed by contentId in _id, with an INTEGER bookmark and
 * timestamp and an optional string map stored as JSON text.
 */
package com.sky.core.player.sdk.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import strings.StringDecoder

/**
 * The timestamp defaults to the object's creation time in Kotlin; the SQL default of 0 applies
 * only to rows inserted without it.
 */
@Entity(tableName = "offline")
data class OfflineInfo(

    @PrimaryKey
    @ColumnInfo(name = "_id", typeAffinity = 2)
    val contentId: String,

    @ColumnInfo(name = "bookmark", typeAffinity = 3)
    val bookmark: Int,

    @ColumnInfo(name = "timestamp", typeAffinity = 3, defaultValue = "0")
    val timestamp: Long = System.currentTimeMillis(),

    @ColumnInfo(name = "metadata", typeAffinity = 2)
    val metadata: HashMap<String, String>?
) {

    companion object {

        init {
            StringDecoder.register(OfflineInfo::class.java, 686)
        }
    }
}
