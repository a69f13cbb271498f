package com.sky.core.player.sdk.common.downloads

import android.os.Parcel
import android.os.Parcelable
import com.sky.core.player.sdk.common.AudioTrackRole
import java.util.EnumSet

/**
 * Represents an audio track.
 *
 * @property id the unique identifier of the track
 * @property label the label of the track
 * @property periodIndex the period index to which this track belongs
 * @property bitrate the bitrate of the track
 * @property stereo whether the track is stereo
 * @property lang the language of the track
 * @property mimeType the MIME type of the track
 * @property codec the codec of the track
 * @property mediaCharacteristics a set containing the characteristics of the track
 * @property channelCount the number of audio channels
 *
 */
data class AudioTrack(
    override val id: String,
    override val label: String,
    override val periodIndex: Int?,
    val bitrate: Int,
    val stereo: Boolean,
    val lang: String?,
    val mimeType: String? = null,
    val codec: String? = null,
    val mediaCharacteristics: EnumSet<AudioTrackRole> = AudioTrackRole.newEmptySet(),
    val channelCount: Int? = 0
) : Track(id, label) {
    override fun compareTo(other: Track): Int {
        return if (other is AudioTrack) {
            // A missing language on either track is replaced by the same fixed fallback string
            // before comparing.
            var result = (lang ?: cl.i_2.a(9463)).compareTo(other.lang ?: cl.i_2.a(9463))
            if (result == 0) {
                // Negated so that, within one language, the higher bitrate sorts first, e.g.
                // 128000 before 96000.
                result = bitrate.compareTo(other.bitrate) * -1
            }
            result
        } else {
            super.compareTo(other)
        }
    }

    override fun toString(): String {
        return label + cl.i_2.a(9467) + bitrate + cl.i_2.a(9468) + lang + cl.i_2.a(9469) + mimeType
    }

    /**
     * Creator used to recreate an [AudioTrack] from a [Parcel].
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioTrack> =
            object : Parcelable.Creator<AudioTrack> {
                override fun createFromParcel(parcel: Parcel): AudioTrack {
                    // Reads must mirror writeToParcel field for field. Each nullable Int is a 0/1
                    // presence flag, followed by the value only when the flag is 1.
                    return AudioTrack(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt() != 0,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readSerializable() as EnumSet<AudioTrackRole>,
                        if (parcel.readInt() == 0) null else parcel.readInt()
                    )
                }

                override fun newArray(size: Int): Array<AudioTrack?> = arrayOfNulls(size)
            }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(label)

        // A flag of 0 means null and no value follows. createFromParcel relies on this layout.
        if (periodIndex == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(periodIndex)
        }

        dest.writeInt(bitrate)
        dest.writeInt(if (stereo) 1 else 0)
        dest.writeString(lang)
        dest.writeString(mimeType)
        dest.writeString(codec)
        // Written with Java serialization, and cast back to EnumSet when read.
        dest.writeSerializable(mediaCharacteristics)

        if (channelCount == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(channelCount)
        }
    }
}
