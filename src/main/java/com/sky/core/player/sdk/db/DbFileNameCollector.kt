package com.sky.core.player.sdk.db

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import java.io.File

/**
 * Simple RoomDatabase.Callback that collects the SQLite DB file names.
 * These names can be used by observers that need DB-level notifications.
 */
internal class DbFileNameCollector : RoomDatabase.Callback() {
    /**
     * Appended on every open, so reopening the same database adds its name again.
     */
    val fileNames: MutableList<String> = ArrayList()
    override fun onOpen(db: SupportSQLiteDatabase) {
        // SupportSQLiteDatabase path is typically the absolute DB file path; extract the file name.
        val name: String = File(db.path).name
        fileNames.add(name)
    }
}
