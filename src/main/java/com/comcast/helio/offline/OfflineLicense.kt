/*
 * Holds one offline DRM license: its key bytes and the times that bound when it may be used, with
 * -1 meaning unset. licenseStartMillis and expirationMillis turn those raw times into a validity
 * window, and isValidNow checks the current clock against that window. The class is Parcelable, so
 * writeToParcel and LicenseCreator must write and read the fields in the same order.
 */
package com.comcast.helio.offline

import android.os.Parcel
import android.os.Parcelable
import strings.StringDecoder

// A value of -1 marks an unset time or duration.
public data class OfflineLicense(
    public val contentId: String,
    public val data: ByteArray,
    public val createdOnMillis: Long = -1L,
    public val playbackInitializedOnMillis: Long = -1L,
    public val remainingLicenseInSeconds: Long = -1L,
    public val playbackLicenseInSeconds: Long = -1L,
    public val licenseUrl: String = StringDecoder.decode(22643),
    public val forceSoftwareBackedDrmKeyDecoding: Int = 0,
    public val keySystem: String = StringDecoder.decode(22643),
) : Parcelable {
    /**
     * The playback start counts only when both its timestamp and a playback duration exist.
     * Otherwise the window opens at creation, which may itself be -1.
     */
    public val licenseStartMillis: Long
        get() = when {
            playbackInitializedOnMillis == -1L || playbackLicenseInSeconds == -1L ->
                createdOnMillis

            else -> playbackInitializedOnMillis
        }

    /**
     * Returns the earlier of the two deadlines that apply: creation plus remaining seconds, and
     * first playback plus playback seconds. For example, created=1_000_000, remaining=3600,
     * playbackInit=2_000_000, playback=600 gives 4_600_000 vs 2_600_000, so the result is
     * 2_600_000.
     */
    public val expirationMillis: Long
        get() = when {
            playbackInitializedOnMillis == -1L -> when {
                // Before first playback, only the creation-based deadline applies. It is -1 when
                // no remaining duration is known.
                remainingLicenseInSeconds != -1L -> createdOnMillis + remainingLicenseInSeconds * 1000

                else -> -1L
            }

            else -> {
                val expirationOnCreateMillis = createdOnMillis + remainingLicenseInSeconds * 1000
                val expirationOnPlayMillis = when (playbackLicenseInSeconds) {
                    -1L -> -1L
                    else -> playbackInitializedOnMillis + playbackLicenseInSeconds * 1000
                }
                // When playback seconds are -1, minOf picks -1 from the pair (e.g. min(4_600_000,
                // -1)). The check below then falls back to the creation deadline, 4_600_000.
                val expirationMins = when (remainingLicenseInSeconds) {
                    -1L -> expirationOnPlayMillis
                    else -> minOf(expirationOnCreateMillis, expirationOnPlayMillis)
                }

                when (expirationMins) {
                    -1L -> expirationOnCreateMillis
                    else -> expirationMins
                }
            }
        }

    public val isPlaybackInitialized: Boolean
        get() = playbackInitializedOnMillis != -1L

    /**
     * A -1 bound counts as open on that side, so a license with no known times is valid at any
     * moment.
     */
    public fun isValidNow(): Boolean {
        val currentTimeMillis = System.currentTimeMillis()

        return (licenseStartMillis == -1L || licenseStartMillis <= currentTimeMillis) &&
                (expirationMillis == -1L || expirationMillis >= currentTimeMillis)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only contentId and the key bytes take part, compared by content; two licenses that differ
     * only in timestamps, URL or key system are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as OfflineLicense

        if (contentId != other.contentId) return false
        if (!data.contentEquals(other.data)) return false

        return true
    }

    /**
     * Mixes the same two fields as equals, so equal licenses share a hash.
     */
    override fun hashCode(): Int {
        var result = contentId.hashCode()
        result = 31 * result + data.contentHashCode()
        return result
    }

    /**
     * Shows data only by its size, and licenseUrl only by whether it is empty, never by its value.
     */
    override fun toString(): String {
        return StringBuilder(StringDecoder.decode(22649)).append(contentId).append(StringDecoder.decode(22650))
            .append(data.size).append(StringDecoder.decode(22651))
            .append(createdOnMillis).append(StringDecoder.decode(22652))
            .append(playbackInitializedOnMillis).append(StringDecoder.decode(22653))
            .append(remainingLicenseInSeconds).append(StringDecoder.decode(22654))
            .append(playbackLicenseInSeconds).append(StringDecoder.decode(22655))
            .append(if (licenseUrl.isEmpty()) StringDecoder.decode(22656) else StringDecoder.decode(22657))
            .append(StringDecoder.decode(22658)).append(forceSoftwareBackedDrmKeyDecoding)
            .append(StringDecoder.decode(22659)).toString() + keySystem + ')'
    }

    /**
     * The order here is the read order in LicenseCreator.createFromParcel; changing one without
     * the other misassigns fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(contentId)
        dest.writeByteArray(data)
        dest.writeLong(createdOnMillis)
        dest.writeLong(playbackInitializedOnMillis)
        dest.writeLong(remainingLicenseInSeconds)
        dest.writeLong(playbackLicenseInSeconds)
        dest.writeString(licenseUrl)
        dest.writeInt(forceSoftwareBackedDrmKeyDecoding)
        dest.writeString(keySystem)
    }

    class LicenseCreator : Parcelable.Creator<OfflineLicense> {
        override fun createFromParcel(source: Parcel): OfflineLicense {
            // The non-null assertions throw if the parcel holds a null string or array.
            val contentId = source.readString()!!
            val data = source.createByteArray()!!

            return OfflineLicense(
                contentId,
                data,
                source.readLong(),
                source.readLong(),
                source.readLong(),
                source.readLong(),
                source.readString()!!,
                source.readInt(),
                source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<OfflineLicense?> {
            return arrayOfNulls(size)
        }
    }

    public companion object {
        public const val serialVersionUID: Long = 0L

        init {
            StringDecoder.register(OfflineLicense::class.java, 440)
        }

        @JvmField
        public val CREATOR: Parcelable.Creator<OfflineLicense> = LicenseCreator()
    }
}
