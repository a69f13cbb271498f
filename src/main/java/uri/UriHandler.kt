/*
 * Contract for opening a URI, reporting success as a Boolean, with a replaceable intent resolver.
 */
package uri

interface UriHandler {
    fun handleUri(uri: String): Boolean
    fun setIntentResolver(handler: IntentResolver)
}
