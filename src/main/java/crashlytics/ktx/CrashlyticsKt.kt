package crashlytics.ktx

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Get the shared instance of the [FirebaseCrashlytics] SDK.
 * @category Crashlytics
 */
val com.google.firebase.ktx.Firebase.crashlytics: FirebaseCrashlytics
    get() {
        // The receiver is ignored; every call returns the shared default FirebaseCrashlytics
        // instance.
        return FirebaseCrashlytics.getInstance()
    }

/**
 * Runs [init] on a [CrashlyticsKeyValueBuilder] that writes custom keys to this Firebase Crashlytics instance.
 * @category Crashlytics
 */
@Deprecated("Migrate to use the KTX API from the main module: https://firebase.google.com/docs/android/kotlin-migration.",
        replaceWith = ReplaceWith(""))
fun FirebaseCrashlytics.configure(
        init: (CrashlyticsKeyValueBuilder).() -> Unit
) {
    // Each put call inside init writes its key to Crashlytics immediately; nothing is committed
    // after init returns.
    CrashlyticsKeyValueBuilder(this).init()
}
