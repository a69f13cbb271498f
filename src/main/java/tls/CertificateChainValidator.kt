/*
 * Rebuilds a presented certificate chain from its first certificate. Each step asks the trust root
 * index for a trusted issuer of the current tail, or else takes a remaining presented certificate
 * that signed it. The chain is returned when a trusted certificate is self-signed, or when no
 * signer remains after some trusted issuer was found; otherwise, or after nine steps,
 * SSLPeerUnverifiedException is thrown.
 */
package tls

import java.security.GeneralSecurityException
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.util.ArrayDeque
import javax.net.ssl.SSLPeerUnverifiedException
import strings.StringDecoder

class CertificateChainValidator internal constructor(
 private val trustRootIndex:ContentPlayer) : CertificateCleaner() {

 private
 fun isSignedBy(toVerify:X509Certificate,
				signingCert:X509Certificate):Boolean {
  // A cheap name comparison rejects most candidates before the signature check, which costs a
  // public-key operation.
  if (toVerify.issuerDN != signingCert.subjectDN) {
   return false
  }

  try {
   toVerify.verify(signingCert.publicKey)
   return true
  } catch ( e:GeneralSecurityException) {
   return false
  }

 }

 override
 fun cleanChain(chain:List<Certificate>,
				hostname:String):List<Certificate> {
  val queue = ArrayDeque<Certificate>(chain)
	val cleanedChain = ArrayList<Certificate>()
  // The first certificate is taken as the leaf; an empty chain makes removeFirst throw
  // NoSuchElementException.
  cleanedChain.add(queue.removeFirst())
  var foundTrustedCertificate = false

  for (c in 0 until 9) {
   val toVerify = cleanedChain[cleanedChain.size - 1] as X509Certificate
   val trustedCert = this.trustRootIndex.findIssuer(toVerify)
   if (trustedCert != null) {
    // Skips appending when the leaf itself is the trusted certificate, so a lone trusted leaf is
    // not listed twice.
    if (cleanedChain.size > 1 || toVerify != trustedCert) {
     cleanedChain.add(trustedCert)
    }

    // a self-signed trusted certificate ends the chain
    if (this.isSignedBy(trustedCert, trustedCert)) {
     return cleanedChain
    }

    foundTrustedCertificate = true
   } else {
    val i = queue.iterator()

    var signingCert:X509Certificate?
    do {
     do {
      if (!i.hasNext()) {
       if (!foundTrustedCertificate) {
        throw SSLPeerUnverifiedException(StringBuilder(StringDecoder.decode(33499)).append(toVerify).toString())
       }

       return cleanedChain
      }

      val cert = i.next()
	  signingCert = cert as X509Certificate

     } while (!this.isSignedBy(toVerify, signingCert))

     // Removing the signer from the queue keeps a presented certificate from being appended more
     // than once.
     i.remove()
    } while (!cleanedChain.add(signingCert))
   }
  }

  throw SSLPeerUnverifiedException(StringBuilder(StringDecoder.decode(33500)).append(cleanedChain).toString())
 }

 override
 fun equals(other:Any?):Boolean {
  if (other === this) return true
  return other is CertificateChainValidator
    && other.trustRootIndex.equals(this.trustRootIndex)
 }

 override
 fun hashCode():Int {
  return this.trustRootIndex.hashCode()
 }

 companion object {

 init {
  StringDecoder.initClass(CertificateChainValidator::class.java, 714)
 }

 private const val DEFAULT_DEPTH = 0
}}
