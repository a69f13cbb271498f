package logging

import android.util.Log

/** The app's log for the video player: plain lines and error lines under one tag. */
object AppLog {
    private const val TAG = "AppLog"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun logError(message: String) {
        Log.e(TAG, message)
    }
}
