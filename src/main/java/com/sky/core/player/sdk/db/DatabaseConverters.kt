/*
 * Room type converters: enums go to and from their constant names, and string maps go to and from
 * JSON through Gson.
 */
package com.sky.core.player.sdk.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sky.core.player.sdk.common.downloads.DownloadState
import com.sky.core.player.sdk.common.downloads.DownloadStatus

class DatabaseConverters {

    @TypeConverter
    fun stateToString(value: DownloadState?): String? = value?.name

    @TypeConverter
    fun ovpStateToString(value: DownloadStatus?): String? = value?.name

    @TypeConverter
    fun jsonToMap(value: String?): HashMap<String, String>? {
        val gson = Gson()

        // The TypeToken subclass keeps the HashMap<String, String> generic type, so Gson builds
        // that map; a null value gives null.
        val type = StringMapTypeToken().type

        return gson.fromJson<HashMap<String, String>>(value, type)
    }

    /**
     * A null map serialises to the text "null", so this never returns Kotlin null.
     */
    @TypeConverter
    fun mapToJson(map: HashMap<String, String>?): String = Gson().toJson(map)

    /**
     * valueOf throws IllegalArgumentException for a name with no matching constant, while null
     * passes through as null.
     */
    @TypeConverter
    fun stringToState(value: String?): DownloadState? {
        return value?.let { DownloadState.valueOf(it) }
    }

    @TypeConverter
    fun stringToOvpState(value: String?): DownloadStatus? {
        return value?.let { DownloadStatus.valueOf(it) }
    }

    class StringMapTypeToken : TypeToken<HashMap<String, String>>()
}
