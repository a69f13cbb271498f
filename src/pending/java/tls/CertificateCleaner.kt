package tls

import java.security.cert.Certificate
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager
import okhttp3.internal.platform.h_2

abstract class CertificateCleaner {

/**
 * Returns the chain ordered from the leaf toward a trust root.
 */
abstract  fun cleanChain(chain:List<Certificate>,
							   hostname:String):List<Certificate>

companion  object {

fun forTrustManager(trustManager:X509TrustManager):CertificateCleaner {
  return h_2.a().d(trustManager)
 }

// The given CA certificates become the only trust roots, indexed by subject.
fun forCertificates( vararg caCerts:X509Certificate):CertificateCleaner {
  return CertificateChainValidator(BasicTrustRootIndex(*caCerts))
 }
}}
