/*
 * Holds a single private tag string that is decoded from StringDecoder.
 */
package ads.preroll

import strings.StringDecoder

object LivePrerollTags {
    private val TAG = StringDecoder.a(LivePrerollTags::class.java, 466)
}
