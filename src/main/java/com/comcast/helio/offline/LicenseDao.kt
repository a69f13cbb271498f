/*
 * Room data-access interface for the licenses table: insertLicense is a delete, replaceLicense is
 * an insert with a conflict strategy, and two queries read one row by _id or all rows.
 */
package com.comcast.helio.offline

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
internal interface LicenseDao {
    @Delete
    fun insertLicense(info: OfflineLicense2)

    @Insert(onConflict = 1)
    fun replaceLicense(info: OfflineLicense2)

    @Query("select * from licenses where _id = :contentId")
    fun get(contentId: String): OfflineLicense2?

    @Query("select * from licenses")
    fun getAllLicenses(): List<OfflineLicense2>
}
