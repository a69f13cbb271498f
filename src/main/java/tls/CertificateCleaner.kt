/*
 * Defines the chain-cleaning contract with two factories. One wraps the chain cleaner that
 * OkHttp's Platform builds for a trust manager. The other validates against a fixed set of CA
 * certificates through an index keyed by subject.
 */
package tls

import java.security.cert.Certificate
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager
import okhttp3.internal.platform.Platform

abstract class CertificateCleaner {

abstract  fun cleanChain(chain:List<Certificate>,
							   hostname:String):List<Certificate>

companion  object {

// The platform's own chain cleaner does the work.
fun forTrustManager(trustManager:X509TrustManager):CertificateCleaner {
  val platformCleaner = Platform.get().buildCertificateChainCleaner(trustManager)
  return object : CertificateCleaner() {
   override fun cleanChain(chain:List<Certificate>, hostname:String):List<Certificate> =
    platformCleaner.clean(chain, hostname)
  }
 }

fun forCertificates( vararg caCerts:X509Certificate):CertificateCleaner {
  return CertificateChainValidator(BasicTrustRootIndex(*caCerts))
 }
}}
