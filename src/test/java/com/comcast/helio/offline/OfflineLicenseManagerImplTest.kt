package com.comcast.helio.offline

import android.database.sqlite.SQLiteException
import android.util.Base64
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.room.Room
import com.comcast.helio.api.player.DefaultPlayerFactory
import com.comcast.helio.api.player.PlayerConfig
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The offline licence manager keeps licences in its Room database (OfflineLicenseDatabase_Impl,
 * found by Room, with its open helper and LicenseDaoImpl). The schema's create statements are
 * hidden strings that the decoder stand-in does not decode, so SQLite rejects the first one when
 * the file is created; the row conversions the manager stores and reads through run without it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OfflineLicenseManagerImplTest {

    private val context = RuntimeEnvironment.getApplication()
    private val contentUri = "http://127.0.0.1:8099/media/title-1.mpd"

    private fun database() = Room.databaseBuilder(context, OfflineLicenseDatabase::class.java, "licences-test")
        .allowMainThreadQueries().build()

    @Test
    fun `reading, loading and removing a licence reach the Room schema, which SQLite refuses`() {
        val manager = OfflineLicenseManagerImpl(context, DefaultPlayerFactory(PlayerConfig()), DefaultHttpDataSource.Factory())

        for (call in listOf<() -> Unit>(
            { manager.findLicense(contentUri) },
            { manager.loadLicense(contentUri) },
            { manager.removeLicense(contentUri) },
            { manager.getAllLicenses() },
        )) {
            val error = assertThrows(SQLiteException::class.java) { call() }
            // The statement SQLite saw is the schema's first create statement, as the decoder hands it.
            assertTrue(error.message, error.message!!.contains(strings.StringDecoder.decode(6101)))
        }
    }

    @Test
    fun `a stored row gives back the licence's id, key and validity window`() {
        val license = OfflineLicense(
            contentId = contentUri,
            data = byteArrayOf(1, 2, 3),
            createdOnMillis = 1_000_000L,
            playbackInitializedOnMillis = 2_000_000L,
            remainingLicenseInSeconds = 3_600L,
            playbackLicenseInSeconds = 600L,
            licenseUrl = "http://127.0.0.1:8099/api/licence",
            forceSoftwareBackedDrmKeyDecoding = 1,
            keySystem = "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed",
        )

        val row = OfflineLicense2.fromLicense(license)
        // The key is the Base64 of the content URI, and the expiry is stored as a time.
        assertEquals(Base64.encodeToString(contentUri.toByteArray(), Base64.NO_WRAP), row.contentId)
        assertEquals(4_600_000L, row.expiresOnMillis)
        assertEquals(5, row.version)

        val read = OfflineLicense2.toLicense(database(), Security(context), row)
        assertEquals(license, read)
        assertEquals(3_600L, read.remainingLicenseInSeconds)
        assertEquals(2_600_000L, read.expirationMillis)
        assertEquals(license.licenseUrl, read.licenseUrl)
        assertEquals(1, read.forceSoftwareBackedDrmKeyDecoding)
        assertEquals(license.keySystem, read.keySystem)
    }

    @Test
    fun `an unset creation time stores no expiry, and the placeholder row is keyed like the licence`() {
        val license = OfflineLicense(contentUri, byteArrayOf(9), remainingLicenseInSeconds = 3_600L)

        val row = OfflineLicense2.fromLicense(license)
        assertEquals(-1L, row.expiresOnMillis)
        assertEquals(-1L, OfflineLicense2.toLicense(database(), Security(context), row).remainingLicenseInSeconds)

        val placeholder = OfflineLicense2.createPlaceholder(contentUri)
        assertEquals(row.contentId, placeholder.contentId)
        assertEquals(-1L, placeholder.validFromMillis)
    }

    @Test
    fun `an old row whose key can't be decrypted keeps its stored bytes and isn't written back`() {
        val stored = byteArrayOf(7, 7, 7)
        val row = OfflineLicense2(
            contentId = Base64.encodeToString(contentUri.toByteArray(), Base64.NO_WRAP),
            data = Base64.encodeToString(stored, Base64.NO_WRAP),
            version = 2,
        )

        // No key store here, so decryption fails; a write-back would reach the database, which
        // can't be created.
        val read = OfflineLicense2.toLicense(database(), Security(context), row)

        assertEquals(contentUri, read.contentId)
        assertArrayEquals(stored, read.data)
    }
}
