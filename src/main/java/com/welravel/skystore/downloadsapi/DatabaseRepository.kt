/*
 * Reads saved playback bookmarks from a local SQLite database into a list of DownloadBookmark. The
 * method opens the database read-only, reads each row of one query, splits a delimited column into
 * a metadata map, and closes the database in finally whether or not reading succeeds.
 */
package com.welravel.skystore.downloadsapi

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log

class DatabaseRepository {
    fun readDownloads(context: Context): List<DownloadBookmark> {
        // This call sits outside the try, so if the database cannot be opened the exception goes
        // to the caller instead of being logged.
        val db = SQLiteDatabase.openDatabase(context.getDatabasePath(cl.i_2.a(29937)).path, null, SQLiteDatabase.OPEN_READONLY)
        val bookmarks = mutableListOf<DownloadBookmark>()

        try {
            db.rawQuery(cl.i_2.a(29938), null).use { cursor ->

            if (cursor.moveToFirst()) {
                do {
                    val contentId = cursor.getString(cursor.getColumnIndexOrThrow(cl.i_2.a(29939)))
                    val bookmarkPosition = cursor.getString(cursor.getColumnIndexOrThrow(cl.i_2.a(29940)))
                    val bookmarkTime = cursor.getString(cursor.getColumnIndexOrThrow(cl.i_2.a(29941)))
                    val metadataString = cursor.getString(cursor.getColumnIndexOrThrow(cl.i_2.a(29942)))

                    // Metadata is stored as separated key/value pairs in a single column
                    val metaData = metadataString?.split(cl.i_2.a(29943))?.associate {
                        // Destructuring needs at least two parts, so a pair without the separator
                        // throws. Any parts after the second are dropped.
                        val (key, value) = it.split(cl.i_2.a(29944))
                        key.trim() to value.trim()
                    } ?: emptyMap()

                    bookmarks.add(
                        DownloadBookmark(
                            contentId = contentId!!,
                            bookmarkPositionMilliseconds = bookmarkPosition?.toLongOrNull(),
                            timestamp = bookmarkTime?.toLongOrNull(),
                            metadata = metaData.toMap<String?, String?>()
                        )
                    )
                } while (cursor.moveToNext())
            }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            Log.e(cl.i_2.a(29945), cl.i_2.a(29946) + exception.message)
        } finally {
            db.close()
        }

        // An exception while reading stops the loop and the list keeps only the rows added before
        // it. Causes include a missing column, a malformed pair or a null contentId.
        return bookmarks
    }
}
