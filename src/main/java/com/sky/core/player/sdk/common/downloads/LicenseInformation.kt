/*
 * Holds a license's optional validity window and an offline metadata map, checks whether a time
 * falls inside that window, and moves everything across an Android Parcel. create seeds the map
 * with two entries. The Parcel layout is the two dates followed by the same flag, count and pairs
 * scheme that DownloadItem uses for its maps.
 */
package com.sky.core.player.sdk.common.downloads

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class LicenseInformation(
    val validFrom: Date?,
    val expiresOn: Date?,
    var offlineMetaData: HashMap<String, String>? = null,
) : Parcelable {

    /**
     * With both dates null, isValidAt returns true for every time.
     */
    constructor() : this(null, null, null)

    /** [expiresOn] under the name the app's download mapping reads. */
    val expiryDate: Date? get() = expiresOn

    /**
     * Both ends are inclusive, and a missing date leaves that side open. For example, expiresOn at
     * 1000 ms accepts 1000 but rejects 1001.
     */
    fun isValidAt(date: Long = System.currentTimeMillis()): Boolean {
        val validFromMillis = validFrom?.time ?: Long.MIN_VALUE
        val expiresOnMillis = expiresOn?.time ?: Long.MAX_VALUE
        return date in validFromMillis..expiresOnMillis
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Dates are written as serializable objects, which can also carry null.
        parcel.writeSerializable(validFrom)
        parcel.writeSerializable(expiresOn)
        if (offlineMetaData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The !! is needed because a var property is not smart-cast after the null check.
            parcel.writeInt(offlineMetaData!!.size)
            offlineMetaData?.forEach { (key, value) ->
                parcel.writeString(key)
                parcel.writeString(value)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * drmType and licenseUrl are stored in the offline map under two fixed keys, not as
         * fields.
         */
        fun create(validFrom: Date?, expiresOn: Date?, drmType: String, licenseUrl: String): LicenseInformation {
            return LicenseInformation(
                validFrom,
                expiresOn,
                HashMap<String, String>().apply {
                    put(cl.i_2.a(26596), drmType)
                    put(cl.i_2.a(26597), licenseUrl)
                }
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<LicenseInformation> = object : Parcelable.Creator<LicenseInformation> {

            override fun createFromParcel(parcel: Parcel): LicenseInformation = LicenseInformation(
                validFrom = parcel.readSerializable() as Date?,
                expiresOn = parcel.readSerializable() as Date?,
                offlineMetaData = if (parcel.readInt() == 0) {
                    null
                } else {
                    val count = parcel.readInt()
                    HashMap<String, String>(count).apply {
                        repeat(count) {
                            put(parcel.readString()!!, parcel.readString()!!)
                        }
                    }
                }
            )

            override fun newArray(size: Int): Array<LicenseInformation?> = arrayOfNulls(size)
        }
    }
}
