/*
 * Maps offline licenses to and from a Room table row, storing the content id and key bytes as
 * Base64 text and the validity window as start and expiry timestamps. fromLicense turns a
 * license's creation time plus remaining seconds into an expiry time and always writes version 5.
 * toLicense reverses this, deriving remaining seconds from expiry minus start. Rows at version 2
 * or lower go through Security.decrypt, and when that succeeds the row is rewritten as version 5
 * with the decrypted bytes. createPlaceholder builds a row with empty key data and -1 for every
 * time field.
 */
package com.comcast.helio.offline

import android.util.Base64
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import strings.StringDecoder

/**
 * Represents the license to a piece of offline media.
 */
@Entity(tableName = "licenses")
internal data class OfflineLicense2(
    @PrimaryKey
    @ColumnInfo(name = "_id", typeAffinity = 2)
    val contentId: String,
    @ColumnInfo(name = "license", typeAffinity = 2)
    val data: String,
    @ColumnInfo(name = "validFrom", typeAffinity = 3, defaultValue = "-1")
    val validFromMillis: Long = -1L,
    @ColumnInfo(name = "expiresOn", typeAffinity = 3, defaultValue = "-1")
    val expiresOnMillis: Long = -1L,
    @ColumnInfo(name = "playbackInitializedOn", typeAffinity = 3, defaultValue = "-1")
    val playbackInitializedOnMillis: Long = -1L,
    @ColumnInfo(name = "playbackLicenseDuration", typeAffinity = 3, defaultValue = "-1")
    val playbackLicenseDurationInSec: Long = -1L,
    @ColumnInfo(name = "version", typeAffinity = 3, defaultValue = "3")
    val version: Int,
    @ColumnInfo(name = "licenseUrl", typeAffinity = 2, defaultValue = "")
    val licenseUrl: String = StringDecoder.decode(22577),
    @ColumnInfo(name = "forceSoftwareBackedDrmKeyDecoding", typeAffinity = 3, defaultValue = "0")
    val forceSoftwareBackedDrmKeyDecoding: Int = 0,
    @ColumnInfo(name = "keySystem", typeAffinity = 2, defaultValue = "")
    val keySystem: String = StringDecoder.decode(22577)
) {

    companion object {
        init {
            StringDecoder.register(OfflineLicense2::class.java, 280)
        }

        /**
         * The database is used here only for the migration write on old rows; a -1 in either
         * expiry or start yields -1 remaining time.
         */
        fun toLicense(db: OfflineLicenseDatabase, security: Security, entity: OfflineLicense2): OfflineLicense {
            @Suppress("DEPRECATION") val data =
                when {
                    entity.version <= 2 -> {
                        // Old rows hold Base64 of encrypted bytes; if decryption fails, the
                        // still-encrypted bytes are returned as license data and the row is left
                        // as it was.
                        val encData = Base64.decode(entity.data, Base64.NO_WRAP)

                        // Older entries were stored encrypted; store them again decrypted with the current version
                        val decData = security.decrypt(encData)
                        if (decData != null) {
                            val reEncData = Base64.encodeToString(decData, Base64.NO_WRAP)
                            // The copy keeps every other column, including the Base64 content id,
                            // so the rewritten row has the same primary key as the old one.
                            val newEntry = entity.copy(data = reEncData, version = 5)
                            db.getLicenseDao().replaceLicense(newEntry)
                            decData
                        } else {
                            encData
                        }
                    }
                    else -> Base64.decode(entity.data, Base64.NO_WRAP)
                }

            // The primary key holds Base64 of the UTF-8 content id, as written by fromLicense, so
            // it is decoded back to text here.
            val id = String(Base64.decode(entity.contentId, Base64.NO_WRAP), Charsets.UTF_8)
            val creationTime = entity.validFromMillis
            val playbackInitializedOn = entity.playbackInitializedOnMillis
            // Example: validFrom 1,000,000 and expiresOn 4,600,000 give (4,600,000 - 1,000,000) /
            // 1000 = 3600 seconds; integer division drops any leftover milliseconds.
            val remainingLicenseTime =
                if (entity.expiresOnMillis == -1L || entity.validFromMillis == -1L) -1L
                else (entity.expiresOnMillis - entity.validFromMillis) / 1000L
            val playbackLicenseDuration = entity.playbackLicenseDurationInSec
            val licenseUrl = entity.licenseUrl
            val decodingFlag = entity.forceSoftwareBackedDrmKeyDecoding
            val drmKeySystem = entity.keySystem
            return OfflineLicense(
                id,
                data,
                creationTime,
                playbackInitializedOn,
                remainingLicenseTime,
                playbackLicenseDuration,
                licenseUrl,
                decodingFlag,
                drmKeySystem
            )
        }

        /**
         * The row is built through fromLicense so its id and data encoding match real rows; every
         * time value is -1, so the positional order of the time arguments does not change the
         * result.
         */
        fun createPlaceholder(contentId: String): OfflineLicense2 {
            val cId = contentId
            val mediaKey = ByteArray(0)
            val drmKeySystem = StringDecoder.decode(22819)
            val licenseUrl = StringDecoder.decode(22820)
            val pbStart = -1L
            val pbDuration = -1L
            val creationTime = -1L
            val pbTime = -1L
            val offlineLicense = OfflineLicense(cId, mediaKey, pbStart, pbDuration, creationTime, pbTime, licenseUrl, 0, drmKeySystem)
            return fromLicense(offlineLicense)
        }

        fun fromLicense(license: OfflineLicense): OfflineLicense2 {

            // The content id is stored as Base64 of its UTF-8 bytes, which toLicense decodes back.
            val id = Base64.encodeToString(license.contentId.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

            val data = Base64.encodeToString(license.data, Base64.NO_WRAP)
            val validFrom = license.createdOnMillis
            // Example: createdOn 1,000,000 ms with 3600 remaining seconds gives 1,000,000 +
            // 3,600,000 = 4,600,000; an unknown creation time of -1 keeps the expiry at -1.
            val expiresOn: Long = when (license.createdOnMillis) {
                -1L -> -1L
                else -> license.createdOnMillis + license.remainingLicenseInSeconds * 1000L
            }

            val playbackStartMillis = license.playbackInitializedOnMillis
            val playbackLicenseDuration = license.playbackLicenseInSeconds
            val licenseUrlString = license.licenseUrl
            val decodingFlag = license.forceSoftwareBackedDrmKeyDecoding
            val drmKeySystem = license.keySystem
            // Version 5 is above the threshold of 2, so toLicense decodes this data directly
            // without trying to decrypt it.
            return OfflineLicense2(
                id, data, validFrom, expiresOn, playbackStartMillis, playbackLicenseDuration, 5,
                licenseUrlString,
                decodingFlag,
                drmKeySystem
            )
        }
    }
}
