/*
 * Decrypts byte arrays with a private key from a platform key store, generating a key pair on
 * first use when the store lacks the checked alias. The key store is loaded lazily once and cached
 * in a field under the instance lock. decrypt fetches it on each call, streams the input through a
 * Cipher initialised with the stored key, and logs and returns null on any exception.
 */
package com.comcast.helio.offline

import android.content.Context
import android.security.KeyPairGeneratorSpec
import android.util.Log
import java.io.ByteArrayInputStream
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.security.auth.x500.X500Principal
import strings.StringDecoder

/**
 * Class for dealing with the security aspects of the platform. In particular it allows for decryption
 * of encrypted data.
 */
@Deprecated(message = "This class will be completely remove in future versions.")
internal class Security(private val context: Context) {

    /**
     * Null until the first load, then cached for the life of this instance.
     */
    private var keyStore: KeyStore? = null

    /**
     * Lazy method for generating and retrieving the keystore used for encryption/decryption
     */
    @Synchronized
    private fun getOrCreateKeyStore(): KeyStore? {
        // Only the first call opens the store and may generate keys; later calls return the cached
        // instance.
        if (keyStore == null) {
            val keystore = KeyStore.getInstance(StringDecoder.decode(22554))
            // A null load parameter opens the store without an input stream or password.
            keystore.load(null)

            if (!keystore.containsAlias(StringDecoder.decode(22555))) {
                val start = Calendar.getInstance()
                val initialStart = start.clone() as Calendar
                // end is the same Calendar object as start, so the one-year add moves it, while
                // initialStart, cloned beforehand, keeps the current time; the key is valid from
                // now until one year later.
                val end = start
                end.add(Calendar.YEAR, 1)

                val spec = KeyPairGeneratorSpec.Builder(context)
                    .setAlias(StringDecoder.decode(22557))
                    .setSubject(X500Principal(StringDecoder.decode(22558)))
                    .setSerialNumber(BigInteger.TEN)
                    .setStartDate(initialStart.time)
                    .setEndDate(end.time)
                    .build()
                val keyPairGenerator = KeyPairGenerator.getInstance(StringDecoder.decode(22560), StringDecoder.decode(22561))
                keyPairGenerator.initialize(spec)
                // generateKeyPair is called for its effect of creating the key entry; the returned
                // pair is not kept.
                keyPairGenerator.generateKeyPair()
            }

            keyStore = keystore
        }
        return keyStore
    }

    /**
     * Decrypt the given byte array with the key from the key store; returns null on failure.
     */
    fun decrypt(encrypted: ByteArray): ByteArray? {
        try {
            val keyStore = getOrCreateKeyStore()
            if (keyStore != null) {
                val output = Cipher.getInstance(StringDecoder.decode(22563))
                output.init(Cipher.DECRYPT_MODE, keyStore.getKey(StringDecoder.decode(22564), null))
                val cipherInputStream = CipherInputStream(ByteArrayInputStream(encrypted), output)
                val values = ByteArray(1000)
                // readBytes drains the whole cipher stream, so all input is decrypted before the
                // copy loop runs.
                val inputBytes = cipherInputStream.readBytes()
                var i = 0
                var i2 = 0
                // The loop copies each decrypted byte into values and leaves i2 at the index of
                // the last byte written, so the slice spans the copied bytes.
                for (byte in inputBytes) {
                    values[i] = byte
                    i2 = i
                    i += 1
                }
                cipherInputStream.close()
                return values.sliceArray(IntRange(0, i2))
            }
        } catch (e: Exception) {
            // Any failure, such as a missing key or a bad cipher input, is logged here and falls
            // through to return null.
            Log.e(StringDecoder.decode(22565), StringDecoder.decode(22566), e)
        }
        return null
    }

    private companion object {
        init {
            StringDecoder.register(Security::class.java, 102)
        }
    }
}
