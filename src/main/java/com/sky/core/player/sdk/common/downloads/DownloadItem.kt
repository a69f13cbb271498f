/*
 * Describes one download (its identifiers, state, manifest format, size and bitrate estimates,
 * metadata maps, license and bookmark) and moves it across an Android Parcel. writeToParcel and
 * createFromParcel share a fixed field order: the strings first, then state and format by name,
 * then the numbers, then each optional part as a 0/1 presence flag followed by its data. Identity
 * rests only on id and contentId, which equals, hashCode and getKey all use, so items that differ
 * only in state or sizes compare equal. Alias getters and the companion invoke expose the same
 * fields under a second set of names.
 */
package com.sky.core.player.sdk.common.downloads

import android.os.Parcel
import android.os.Parcelable
import app.download.PlaybackConfig.ManifestFormat

data class DownloadItem(
    val id: String,
    val url: String,
    val contentId: String,
    val assetId: String,
    val state: DownloadState,
    val transport: ManifestFormat,
    val estimatedBitrateBPS: Int = 0,
    val availableDownloadSizeKb: Long = 0,
    val estimatedTotalDownloadSizeKb: Long = 0,
    val metaData: HashMap<String, String>? = null,
    internal var offlineMetaData: HashMap<String, String>? = null,
    val licenseInformation: LicenseInformation? = null,
    val bookmark: Bookmark? = null
) : Parcelable {

    /**
     * Fills id, url and assetId with fixed strings and starts in Initialising with DASH. Sizes,
     * bitrate, metadata, license and bookmark stay at their defaults.
     */
    @Suppress("unused")
    constructor(contentId: String) : this(
        cl.i_2.a(9511),
        cl.i_2.a(9512),
        contentId,
        cl.i_2.a(9513),
        DownloadState.Initialising,
        ManifestFormat.DASH,
    )

    /** [contentId] under the name the download manager and its callers read. */
    val contentIdentifier: String get() = contentId

    /** [assetId] under the name DownloadItemData reads. */
    val assetIdentifier: String get() = assetId

    /** [state] under the name the download manager reads. */
    val stateValue: DownloadState get() = state

    /** [transport] under the name DownloadItemData reads. */
    val transportType: ManifestFormat get() = transport

    /** [estimatedBitrateBPS] under the name DownloadItemData reads. */
    val bitrateBps: Int get() = estimatedBitrateBPS

    /** [availableDownloadSizeKb] under the name DownloadItemData reads. */
    val availableSizeKb: Long get() = availableDownloadSizeKb

    /** [estimatedTotalDownloadSizeKb] under the name DownloadItemData reads. */
    val estimatedTotalSizeKb: Long get() = estimatedTotalDownloadSizeKb

    /** [metaData] under the name DownloadItemData reads. */
    val metaDataMap: HashMap<String, String>? get() = metaData

    /** [licenseInformation] under the name DownloadItemData reads. */
    val licenseInfo: LicenseInformation? get() = licenseInformation

    /** [bookmark] under the name DownloadItemData reads. */
    val playbackBookmark: Bookmark? get() = bookmark

    companion object CREATOR : Parcelable.Creator<DownloadItem> {
        /**
         * Builds the item from the names DownloadItemData passes; the same fields as the
         * constructor, no offline metadata of its own.
         */
        operator fun invoke(
            id: String,
            url: String,
            contentIdentifier: String,
            assetIdentifier: String,
            stateValue: DownloadState,
            transportType: ManifestFormat,
            bitrateBps: Int = 0,
            availableSizeKb: Long = 0,
            estimatedTotalSizeKb: Long = 0,
            metaDataMap: HashMap<String, String>? = null,
            licenseInfo: LicenseInformation? = null,
            playbackBookmark: Bookmark? = null
        ) = DownloadItem(
            id = id,
            url = url,
            contentId = contentIdentifier,
            assetId = assetIdentifier,
            state = stateValue,
            transport = transportType,
            estimatedBitrateBPS = bitrateBps,
            availableDownloadSizeKb = availableSizeKb,
            estimatedTotalDownloadSizeKb = estimatedTotalSizeKb,
            metaData = metaDataMap,
            licenseInformation = licenseInfo,
            bookmark = playbackBookmark
        )

        /**
         * Must read in exactly the order writeToParcel writes, because any mismatch shifts every
         * later field. Each !! call fails on a null string rather than producing an item.
         */
        override fun createFromParcel(parcel: Parcel): DownloadItem {
            val id = parcel.readString()!!
            val url = parcel.readString()!!
            val contentId = parcel.readString()!!
            val assetId = parcel.readString()!!
            // State and format travel as their constant names, so valueOf rejects any name that
            // has no matching constant.
            val state = DownloadState.valueOf(parcel.readString()!!)
            val transport = ManifestFormat.valueOf(parcel.readString()!!)
            val estimatedBitrateBPS = parcel.readInt()
            val availableDownloadSizeKb = parcel.readLong()
            val estimatedTotalDownloadSizeKb = parcel.readLong()
            // A 0 flag means the map was null. Otherwise a count follows, then that many key-value
            // string pairs, e.g. 1, 2, k1, v1, k2, v2.
            val metaDataMap = if (parcel.readInt() == 0) {
                null
            } else {
                val count = parcel.readInt()
                HashMap<String, String>(count).apply {
                    repeat(count) {
                        put(parcel.readString()!!, parcel.readString()!!)
                    }
                }
            }
            // Uses the same flag, count and pairs layout as metaData, read into the internal
            // offlineMetaData.
            val offlineMetaDataMap = if (parcel.readInt() == 0) {
                null
            } else {
                val count = parcel.readInt()
                HashMap<String, String>(count).apply {
                    repeat(count) {
                        put(parcel.readString()!!, parcel.readString()!!)
                    }
                }
            }
            val licenseInfo = if (parcel.readInt() == 0) {
                null
            } else {
                // The license body is read inline by its own creator, consuming exactly what
                // LicenseInformation.writeToParcel wrote.
                LicenseInformation.CREATOR.createFromParcel(parcel)
            }
            val bookmark = if (parcel.readInt() == 0) {
                null
            } else {
                // Consumes the two longs that Bookmark.writeToParcel wrote.
                Bookmark.CREATOR.createFromParcel(parcel)
            }
            return DownloadItem(
                id = id,
                url = url,
                contentId = contentId,
                assetId = assetId,
                state = state,
                transport = transport,
                estimatedBitrateBPS = estimatedBitrateBPS,
                availableDownloadSizeKb = availableDownloadSizeKb,
                estimatedTotalDownloadSizeKb = estimatedTotalDownloadSizeKb,
                metaData = metaDataMap,
                offlineMetaData = offlineMetaDataMap,
                licenseInformation = licenseInfo,
                bookmark = bookmark
            )
        }

        override fun newArray(size: Int): Array<DownloadItem?> = arrayOfNulls(size)
    }

    /**
     * Writes fields in the order createFromParcel reads them, so adding a field means adding it at
     * the same position on both sides.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(id)
            writeString(url)
            writeString(contentId)
            writeString(assetId)
            writeString(state.name)
            writeString(transport.name)
            writeInt(estimatedBitrateBPS)
            writeLong(availableDownloadSizeKb)
            writeLong(estimatedTotalDownloadSizeKb)
            // A null map writes only a 0. A non-null map writes 1, its size and each pair, e.g.
            // {a=b} gives 1, 1, a, b.
            if (metaData == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(metaData.size)
                metaData.forEach { (key, value) ->
                    writeString(key)
                    writeString(value)
                }
            }
            // Copying the var property into a local lets Kotlin smart-cast it to non-null below.
            val offlineMetaData = offlineMetaData
            if (offlineMetaData == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(offlineMetaData.size)
                offlineMetaData.forEach { (key, value) ->
                    writeString(key)
                    writeString(value)
                }
            }
            if (licenseInformation == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // flags is passed on unchanged, so the nested object writes under the same
                // context.
                licenseInformation.writeToParcel(parcel, flags)
            }
            if (bookmark == null) {
                writeInt(0)
            } else {
                writeInt(1)
                bookmark.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Replaces the data-class equality so that only id and contentId count. Two items with the
     * same pair but different state or sizes are therefore equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as DownloadItem
        if (id != other.id) return false
        if (contentId != other.contentId) return false
        return true
    }

    /**
     * Hashes the same two fields that equals compares, so equal items always hash alike, e.g. 31 *
     * id.hashCode() + contentId.hashCode().
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + contentId.hashCode()
        return result

    }

    /**
     * Joins the two identity fields with a slash, e.g. id "a" and contentId "b" give "a/b".
     */
    fun getKey(): String = "$id/$contentId"

    /**
     * Prefers the license's offlineMetaData and falls back to the item's own map when there is no
     * license or its map is null. The two maps are never combined.
     */
    fun getMergedMetaData(): HashMap<String, String>? = licenseInformation?.offlineMetaData ?: offlineMetaData
}
