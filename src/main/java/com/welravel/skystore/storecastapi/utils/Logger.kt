package com.welravel.skystore.storecastapi.utils

import android.util.Log

/** The Cast plugin's log, written to the Android log under the caller's tag. */
object Logger {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    fun e(tag: String, message: String, throwable: Throwable) {
        Log.e(tag, message, throwable)
    }
}
