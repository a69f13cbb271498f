/*
 * Room row for the states table, holding transfer identifiers, a URL and two enum states saved as
 * their names. Its key is built from transactionId and contentId.
 */
package com.sky.core.player.sdk.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.sky.core.player.sdk.common.downloads.DownloadState
import com.sky.core.player.sdk.common.downloads.DownloadStatus
import strings.StringDecoder

/**
 * The default _id joins transactionId, a slash and contentId. For example, "t1" and "c9" give
 * "t1/c9", so inserting the same pair again replaces the earlier row.
 */
@Entity(tableName = "states")
data class StateEntity(

    @ColumnInfo(name = "contentId", typeAffinity = 2)
    val contentId: String,

    @ColumnInfo(name = "transactionId", typeAffinity = 2)
    val transactionId: String,

    @ColumnInfo(name = "assetId", typeAffinity = 2)
    val assetId: String,

    @ColumnInfo(name = "url", typeAffinity = 2)
    val url: String,

    @ColumnInfo(name = "state", typeAffinity = 2)
    val state: DownloadState,

    @ColumnInfo(name = "ovp_state", typeAffinity = 2)
    val ovpState: DownloadStatus,

    @PrimaryKey
    @ColumnInfo(name = "_id", typeAffinity = 2)
    val id: String = "$transactionId/$contentId"
) {

    companion object {

        init {
            StringDecoder.register(StateEntity::class.java, 674)
        }
    }
}
