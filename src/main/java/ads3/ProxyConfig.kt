package ads3

/**
 * Configuration for a proxy server. This sealed class holds the different configuration shapes
 * used by the different proxy servers to allow type safety.
 */
sealed class ProxyConfig {
    /** Configuration for proxies which need an endpoint. */
    sealed class ProxyMode : ProxyConfig() {
        /**
         * Every ProxyMode subclass must supply an endpoint. Because ProxyConfig and ProxyMode are
         * sealed, a when over them can be exhaustive without an else branch. Only VodProxy allows
         * a null authKey.
         */
        abstract val proxyEndpoint: String
    }

    /**
     * Configuration for the VAM proxy server.
     * @property proxyEndpoint The endpoint of the proxy server.
     * @property enableVAMProxy Whether the VAM proxy is enabled.
     */
    data class VamProxy(
        override val proxyEndpoint: String,
        val enableVAMProxy: Boolean,
    ) : ProxyMode()

    /**
     * Configuration for the VOD proxy server.
     *
     * @property proxyEndpoint The endpoint of the proxy server to use for VOD requests.
     * @property authKey The auth key to use for the request.
     * @property vodBaseUrl The base URL of the VOD sources.
     */
    data class VodProxy(
        override val proxyEndpoint: String,
        val authKey: String?,
        val vodBaseUrl: String,
    ) : ProxyMode()
}
