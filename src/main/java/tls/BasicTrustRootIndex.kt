/*
 * Groups CA certificates by subject so findIssuer can fetch the candidates named by a
 * certificate's issuer and return the first whose public key verifies that certificate. Equality
 * and hashing use only this grouping.
 */
package tls

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

class BasicTrustRootIndex( vararg caCerts:X509Certificate):ContentPlayer {

 private val subjectToCertificates:kotlin.collections.Map<X500Principal, MutableSet<X509Certificate>>

 override fun findIssuer(cert:X509Certificate):X509Certificate? {
  var issuer = cert.issuerX500Principal
  var entry:MutableSet<X509Certificate> = subjectToCertificates.get(issuer)?: return null
  var i = entry.iterator()
  while (i.hasNext()) {
   var ca = i.next()
   // Any exception from verify moves on to the next candidate, so null results when none verifies
   // or when no subject matches.
   try {
    cert.verify(ca.publicKey)
    return ca
   } catch ( e:Exception) {
    continue
   }
  }
  return null
 }

 init {
  // The insertion-ordered map and sets keep candidates in argument order, which decides what
  // findIssuer tries first; an equal certificate passed twice is stored once.
  var result = LinkedHashMap<X500Principal, MutableSet<X509Certificate>>()
  for (index in caCerts.indices) {
   var caCert = caCerts[index]
   var subject = caCert.subjectX500Principal
   var subjectEntries : MutableSet<X509Certificate>?
   subjectEntries = result.get(subject)
   if (subjectEntries == null) {
    subjectEntries = LinkedHashSet()
    result.put(subject, subjectEntries)
   }
   subjectEntries.add(caCert)
  }
  subjectToCertificates = result
 }

 override
 fun equals(other:Any?):Boolean {
  if (other === this) return true
  return other is BasicTrustRootIndex
    && other.subjectToCertificates.equals(this.subjectToCertificates)
 }

 override
 fun hashCode():Int {
  return subjectToCertificates.hashCode()
 }
}
