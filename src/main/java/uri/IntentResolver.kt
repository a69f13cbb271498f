/*
 * Maps a URI string to an Intent; null makes UriService build its own fallback.
 */
package uri

import android.content.Intent

interface IntentResolver {
    fun resolve(uri: String): Intent?
}
