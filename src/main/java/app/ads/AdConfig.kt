/*
 * Builds one params map from ad and player settings, taking the ad entry from either vamParams or
 * adsParams depending on useVAMProxy.
 */
package app.ads

import cl.i_2

public data class AdConfig(
        public val useVAMProxy: Boolean,
        public val vamParams: String,
        public val adsParams: Map<String, String> = emptyMap(),
        public val playerParams: Map<String, String>,
        public val adSuppressionStrategy: Map<String, String>
) {

    /**
     * Computed once at construction; since it sits outside the primary constructor, equals and
     * hashCode ignore it.
     */
    public val params: Map<String, Any> = mapOf(
            createProxyParam(useVAMProxy, vamParams, adsParams),
            i_2.a(33548) to playerParams,
            i_2.a(33550) to adSuppressionStrategy,
            i_2.a(33551) to i_2.a(33552)
    )

    private fun createProxyParam(
            useVAMProxy: Boolean,
            vamParams: String,
            adsParams: Map<String, String>
    ): Pair<String, Any> {
        // Only one input reaches params: when useVAMProxy is true, adsParams is dropped.
        return if (useVAMProxy) {
            i_2.a(33553) to vamParams
        } else {
            i_2.a(33554) to adsParams
        }
    }
}
