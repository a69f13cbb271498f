/*
 * Describes a stream by name, manifest URL and format, regulatory type, stream type and optional
 * DRM scheme, and carries it across an Android Parcel. writeToParcel stores enums by name, and the
 * creator behind CREATOR rebuilds them in the same field order.
 */
package app.stream

import android.os.Parcel
import android.os.Parcelable
import com.comcast.helio.drm.DrmScheme

data class StreamDescriptor(
        val name: String,
        val manifestUrl: String,
        val manifestFormat: ManifestFormat,
        val regulatoryType: RegulatoryType,
        val streamType: StreamType,
        val drmKeySystem: DrmScheme?
) : Parcelable {
    enum class ManifestFormat {
        DASH,
        HLS
    }

    enum class RegulatoryType {
        NONE,
        T6
    }

    enum class StreamType {
        VOD,
        LINEAR,
        EVENT
    }

    /**
     * Only the name is returned, so two descriptors with equal names print the same.
     */
    override fun toString(): String {
        return name
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(name)
            writeString(manifestUrl)
            writeString(manifestFormat.name)
            writeString(regulatoryType.name)
            writeString(streamType.name)
            // A 1 flag precedes the scheme's name when present; a null scheme writes just 0, so
            // the reader knows whether a string follows.
            drmKeySystem?.let {
                writeInt(1)
                writeString(it.name)
            } ?: writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StreamDescriptor> = StreamDescriptorCreator()
    }

    class StreamDescriptorCreator : Parcelable.Creator<StreamDescriptor> {
        override fun createFromParcel(parcel: Parcel): StreamDescriptor {
            // Fields must be read in the exact order written; valueOf throws if a stored name
            // matches no enum constant.
            return StreamDescriptor(
                    name = parcel.readString()!!,
                    manifestUrl = parcel.readString()!!,
                    manifestFormat = ManifestFormat.valueOf(parcel.readString()!!),
                    regulatoryType = RegulatoryType.valueOf(parcel.readString()!!),
                    streamType = StreamType.valueOf(parcel.readString()!!),
                    drmKeySystem = if (parcel.readInt() == 0) {
                        null
                    } else {
                        DrmScheme.valueOf(parcel.readString()!!)
                    }
            )
        }

        override fun newArray(size: Int): Array<StreamDescriptor?> {
            return arrayOfNulls(size)
        }
    }
}
