/*
 * Holds one download's identity, progress and attached data as a Parcelable value, and converts it
 * to and from DownloadItem. Progress from a media3 Download comes in through update, which returns
 * a copy with the state and kilobyte sizes recomputed. from and to map field by field to
 * DownloadItem; offlineMetaData leaves this class only through the parcel or the fallback license
 * that to builds. writeToParcel and CREATOR.createFromParcel must handle fields in the same order,
 * with each nullable map or object preceded by a 0 or 1 flag.
 */
package com.sky.core.player.sdk.common.downloads

import android.os.Parcel
import android.os.Parcelable
import androidx.media3.exoplayer.offline.Download
import app.download.PlaybackConfig
import strings.StringDecoder

data class DownloadItemData @JvmOverloads constructor(
    var id: String = StringDecoder.decode(399),
    var url: String = StringDecoder.decode(399),
    var contentId: String = StringDecoder.decode(399),
    var assetId: String = StringDecoder.decode(399),
    var state: DownloadState = DownloadState.Queued,
    var transport: PlaybackConfig.ManifestFormat = PlaybackConfig.ManifestFormat.DASH,
    var estimatedBitrateBPS: Int = 0,
    var availableDownloadSizeKb: Long = 0,
    var estimatedTotalDownloadSizeKb: Long = 0,
    var metaData: HashMap<String, String>? = null,
    private var offlineMetaData: HashMap<String, String>? = null,
    val licenseInformation: LicenseInformation? = null,
    val bookmark: Bookmark? = null,
) : Parcelable {

    // offlineMetaData is kept from this instance
    fun from(downloadItem: DownloadItem): DownloadItemData =
        copy(
            id = downloadItem.id,
            url = downloadItem.url,
            contentId = downloadItem.contentIdentifier,
            assetId = downloadItem.assetIdentifier,
            state = downloadItem.stateValue,
            transport = downloadItem.transportType,
            estimatedBitrateBPS = downloadItem.bitrateBps,
            availableDownloadSizeKb = downloadItem.availableSizeKb,
            estimatedTotalDownloadSizeKb = downloadItem.estimatedTotalSizeKb,
            metaData = downloadItem.metaDataMap,
            licenseInformation = downloadItem.licenseInfo,
            bookmark = downloadItem.playbackBookmark
        )

    /**
     * When licenseInformation is null, a LicenseInformation is built from two nulls and
     * offlineMetaData, so the offline map still travels with the DownloadItem; when
     * licenseInformation is set, offlineMetaData is not passed on.
     */
    fun to(): DownloadItem =
        DownloadItem(
            id = id,
            url = url,
            contentIdentifier = contentId,
            assetIdentifier = assetId,
            stateValue = state,
            transportType = transport,
            bitrateBps = estimatedBitrateBPS,
            availableSizeKb = availableDownloadSizeKb,
            estimatedTotalSizeKb = estimatedTotalDownloadSizeKb,
            metaDataMap = metaData,
            licenseInfo = licenseInformation ?: LicenseInformation(null, null, offlineMetaData),
            playbackBookmark = bookmark
        )

    /**
     * Returns a copy with the bitrate reset to 0 and both sizes derived from the Download; every
     * other field, both maps included, is kept.
     */
    fun update(download: Download): DownloadItemData {
        val toKilobytes = 1.0e-3
        // Multiplying by 1.0e-3 divides by 1000, so sizes are decimal kilobytes: 5,000,000 bytes
        // at 25 percent give 5000 KB available and 5,000,000 * 100 / 25 * 0.001 = 20,000 KB total.
        val kbDownloaded = download.bytesDownloaded * toKilobytes
        // Total size estimated from the bytes downloaded so far and the percentage they represent
        val kbDownloadSize = download.bytesDownloaded * 100.0 / download.percentDownloaded * toKilobytes
        val state = this.toDownloadState(download)

        // toLong truncates toward zero; at 0 percent the total divides by zero, giving NaN for 0
        // bytes and Infinity otherwise, which toLong turns into 0 and Long.MAX_VALUE, and a
        // negative percentage gives a negative total.
        return copy(
            state = state,
            estimatedBitrateBPS = 0,
            availableDownloadSizeKb = kbDownloaded.toLong(),
            estimatedTotalDownloadSizeKb = kbDownloadSize.toLong()
        )
    }

    /**
     * STOPPED maps to Paused, REMOVING to Deleted and RESTARTING back to Queued; any other state
     * code throws IllegalStateException with that code at the start of its message, so update
     * fails for states not listed.
     */
    private fun toDownloadState(download: Download): DownloadState =
        when (download.state) {
            Download.STATE_QUEUED -> DownloadState.Queued
            Download.STATE_STOPPED -> DownloadState.Paused
            Download.STATE_DOWNLOADING -> DownloadState.Downloading
            Download.STATE_COMPLETED -> DownloadState.Downloaded
            Download.STATE_FAILED -> DownloadState.Failed
            Download.STATE_REMOVING -> DownloadState.Deleted
            Download.STATE_RESTARTING -> DownloadState.Queued
            else -> throw IllegalStateException("${download.state}${StringDecoder.decode(400)}")
        }

    /**
     * Named CREATOR so the Android Parcelable machinery finds it as the class's static CREATOR
     * field.
     */
    companion object CREATOR : Parcelable.Creator<DownloadItemData> {
        init {
            // Runs when the class is initialized, before any constructor calls
            // StringDecoder.decode for its default values.
            StringDecoder.register(DownloadItemData::class.java, 659)
        }

        override fun createFromParcel(parcel: Parcel): DownloadItemData {
            // Arguments are read by position in exactly the order writeToParcel writes them; !!
            // throws on a null string, and valueOf throws on an enum name the current enums lack.
            return DownloadItemData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                DownloadState.valueOf(parcel.readString()!!),
                PlaybackConfig.ManifestFormat.valueOf(parcel.readString()!!),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong(),
                if (parcel.readInt() == 0)
                    null
                else {
                    // Entries are read as a key followed by its value, once per counted pair; a
                    // repeated key would keep its last value.
                    hashMapOf<String, String>().apply {
                        repeat(parcel.readInt()) {
                            put(parcel.readString()!!, parcel.readString()!!)
                        }
                    }
                },
                if (parcel.readInt() == 0)
                    null
                else {
                    hashMapOf<String, String>().apply {
                        repeat(parcel.readInt()) {
                            put(parcel.readString()!!, parcel.readString()!!)
                        }
                    }
                },
                if (parcel.readInt() == 0) null else LicenseInformation.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else Bookmark.CREATOR.createFromParcel(parcel),
            )
        }

        override fun newArray(size: Int): Array<DownloadItemData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * 0 declares that no file descriptors are among the written contents.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(url)
        parcel.writeString(contentId)
        parcel.writeString(assetId)
        // Enums are written by name, so reordering constants does not affect parcels, but renaming
        // one breaks reading parcels written before the rename.
        parcel.writeString(state.name)
        parcel.writeString(transport.name)
        parcel.writeInt(estimatedBitrateBPS)
        parcel.writeLong(availableDownloadSizeKb)
        parcel.writeLong(estimatedTotalDownloadSizeKb)

        // Each nullable map is written as a flag, 0 for null and 1 otherwise, then its size and
        // its key-value pairs, matching what createFromParcel reads.
        metaData.let { data ->
            if (data == null) {
                parcel.writeInt(0)
            }
            else {
                parcel.writeInt(1)
                parcel.writeInt(data.size)

                for (pair in data) {
                    parcel.writeString(pair.key)
                    parcel.writeString(pair.value)
                }
            }
        }

        offlineMetaData.let { offlineMetaData ->
            if (offlineMetaData == null) {
                parcel.writeInt(0)
            }
            else {
                parcel.writeInt(1)
                parcel.writeInt(offlineMetaData.size)
                for (pair in offlineMetaData) {
                    parcel.writeString(pair.key)
                    parcel.writeString(pair.value)
                }
            }
        }

        // After the 1 flag the nested object writes its own fields, and its CREATOR reads them
        // back from that same position.
        licenseInformation.let { licenseInformation ->
            if (licenseInformation == null) {
                parcel.writeInt(0)
            }
            else {
                parcel.writeInt(1)
                licenseInformation.writeToParcel(parcel, flags)
            }
        }

        bookmark.let { bookmark ->
            if (bookmark == null) {
                parcel.writeInt(0)
            }
            else {
                parcel.writeInt(1)
                bookmark.writeToParcel(parcel, flags)
            }
        }
    }
}
