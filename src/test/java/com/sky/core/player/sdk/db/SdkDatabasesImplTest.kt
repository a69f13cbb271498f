package com.sky.core.player.sdk.db

import android.database.sqlite.SQLiteException
import com.sky.core.player.sdk.common.downloads.DownloadState
import com.sky.core.player.sdk.common.downloads.DownloadStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A download's state goes through SdkDatabasesImpl to the Room database (AbstractOfflineInfoDatabase_Impl
 * found by Room, its open helper and DAOs). The schema's create statements are hidden strings that the
 * decoder stand-in does not decode, so SQLite rejects the first statement when the file is created.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the database needs no app of its own
class SdkDatabasesImplTest {

    private val changes = mutableListOf<String>()

    private val observer = object : TableObserver {
        override fun onRowChanged(db: String, table: String, id: String?) {
            changes.add("$db/$table/$id")
        }
    }

    @Test
    fun `a download state write reaches the Room schema and a failed write notifies no observer`() {
        val databases = SdkDatabasesImpl(RuntimeEnvironment.getApplication())
        databases.addObserver(observer)
        val entity = StateEntity(
            "content-1", "transaction-1", "asset-1", "http://127.0.0.1:8099/asset-1.mpd",
            DownloadState.Downloading, DownloadStatus.DownloadInProgress
        )

        val error = assertThrows(SQLiteException::class.java) {
            databases.getDatabase().getStateDao().insertOrReplace(entity)
        }

        // The statement SQLite saw is the schema's first create statement, as the decoder hands it.
        assertTrue(error.message, error.message!!.contains(strings.StringDecoder.decode(26946)))
        assertEquals(emptyList<String>(), changes)
        assertEquals("transaction-1/content-1", entity.id)
    }

    @Test
    fun `an observer added after the database failed to open gets no replayed file names`() {
        val databases = SdkDatabasesImpl(RuntimeEnvironment.getApplication())
        val names = mutableListOf<String>()
        assertThrows(SQLiteException::class.java) { databases.getDatabase().getOfflineInfoDao().getAll() }

        databases.addObserver(object : TableObserver {
            override fun onRowChanged(db: String, table: String, id: String?) {}
            override fun onDatabaseChanged(db: String) { names.add(db) }
        })

        assertEquals(emptyList<String>(), names)
    }

    @Test
    fun `download states are stored by name and read back, an unknown name is refused`() {
        val converters = DatabaseConverters()
        for (state in DownloadState.values()) {
            assertEquals(state, converters.stringToState(converters.stateToString(state)))
        }
        for (status in DownloadStatus.values()) {
            assertEquals(status, converters.stringToOvpState(converters.ovpStateToString(status)))
        }
        assertNull(converters.stringToState(null))
        assertThrows(IllegalArgumentException::class.java) { converters.stringToState("NotAState") }
        assertEquals(hashMapOf("a" to "1"), converters.jsonToMap(converters.mapToJson(hashMapOf("a" to "1"))))
    }
}
