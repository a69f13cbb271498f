/*
 * Opens a URI from the app's current activity, returning true only when startActivity returns
 * without throwing. A blank URI or no current activity gives false before any Intent is built.
 * Otherwise a resolver-supplied Intent is used, or a fallback Intent carrying the parsed URI as
 * its data. Any exception from building or starting it is logged with its message and yields
 * false.
 */
package uri

import android.content.Intent
import android.net.Uri
import com.adobe.marketing.mobile.services.Log
import com.adobe.marketing.mobile.services.ServiceProvider
import strings.StringDecoder

class UriService : UriHandler {
    private var resolver: IntentResolver? = null

    override fun handleUri(uri: String): Boolean {
        if (uri.isBlank()) {
            Log.debug(LOG_TAG, TAG, StringDecoder.decode(33629))
            return false
        }

        val activity = ServiceProvider.getInstance().getAppContextService().getCurrentActivity()
        if (activity == null) {
            Log.debug(LOG_TAG, TAG, StringDecoder.decode(33630) + uri + StringDecoder.decode(33631))
            return false
        }

        // The resolver is optional; with none set, or a null result, the fallback intent below is
        // used.
        val intent = resolver?.resolve(uri)
        try {
            val resolvedIntent = intent ?: Intent(StringDecoder.decode(33632)).apply {
                data = Uri.parse(uri)
            }
            activity.startActivity(resolvedIntent)
            return true
        } catch (e: Exception) {
            Log.debug(LOG_TAG, TAG, StringDecoder.decode(33633) + uri + StringDecoder.decode(33634) + e.message)
            return false
        }
    }

    override fun setIntentResolver(handler: IntentResolver) {
        resolver = handler
    }

    companion object {
        private val TAG = StringDecoder.decode(33627)
        private val LOG_TAG = StringDecoder.decode(33628)
    }
}
