package crashlytics.ktx

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Builder for writing custom key value pairs during a block of code.
 * @category Crashlytics
 */
@Deprecated("Use `com.google.firebase.crashlytics.KeyValueBuilder` from the main module.")
class CrashlyticsKeyValueBuilder internal constructor(private val crashlytics: FirebaseCrashlytics) {
    /**
     * Sets a double custom key and value for a Crashlytics report.
     * @param key label for the custom value
     * @param value custom value
     * @category Crashlytics
     */
    @Deprecated("Use `com.google.firebase.crashlytics.KeyValueBuilder.key(key, value)` from the main module.", ReplaceWith(""))
    fun putDouble(key: String, value: Double) = crashlytics.setCustomKey(key, value)
    /**
     * Sets a float custom key and value for a Crashlytics report.
     * @param key label for the custom value
     * @param value custom value
     * @category Crashlytics
     */
    @Deprecated("Use `com.google.firebase.crashlytics.KeyValueBuilder.key(key, value)` from the main module.", ReplaceWith(""))
    fun putFloat(key: String, value: Float) = crashlytics.setCustomKey(key, value)
    /**
     * Sets an int custom key and value for a Crashlytics report.
     * @param key label for the custom value
     * @param value custom value
     * @category Crashlytics
     */
    @Deprecated("Use `com.google.firebase.crashlytics.KeyValueBuilder.key(key, value)` from the main module.", ReplaceWith(""))
    fun putInt(key: String, value: Int) = crashlytics.setCustomKey(key, value)
    /**
     * Sets a long custom key and value for a Crashlytics report.
     * @param key label for the custom value
     * @param value custom value
     * @category Crashlytics
     */
    @Deprecated("Use `com.google.firebase.crashlytics.KeyValueBuilder.key(key, value)` from the main module.", ReplaceWith(""))
    fun putLong(key: String, value: Long) = crashlytics.setCustomKey(key, value)
    /**
     * Sets a String custom key and value for a Crashlytics report.
     * @param key label for the custom value
     * @param value custom value
     * @category Crashlytics
     */
    @Deprecated("Use `com.google.firebase.crashlytics.KeyValueBuilder.key(key, value)` from the main module.", ReplaceWith(""))
    fun putString(key: String, value: String) = crashlytics.setCustomKey(key, value)
    /**
     * Sets a boolean custom key and value for a Crashlytics report.
     * @param key label for the custom value
     * @param value custom value
     * @category Crashlytics
     */
    @Deprecated("Use `com.google.firebase.crashlytics.KeyValueBuilder.key(key, value)` from the main module.", ReplaceWith(""))
    fun putBoolean(key: String, value: Boolean) = crashlytics.setCustomKey(key, value)
}
