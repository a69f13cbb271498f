package tls

import java.security.cert.X509Certificate

/**
 * The trust roots that [CertificateChainValidator] walks a chain up to.
 */
interface ContentPlayer {

    /**
     * The trusted certificate that issued and signed [cert], or null when none did.
     */
    fun findIssuer(cert: X509Certificate): X509Certificate?
}
