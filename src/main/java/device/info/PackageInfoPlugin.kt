/*
 * Flutter plugin that answers one method-channel call with a map describing this app's package:
 * label, package name, version name and code, plus a hex signing-certificate digest and installer
 * name when available. Attaching stores the application context and registers the handler, and
 * detaching clears both. The context-reading helpers therefore work only while attached.
 */
package device.info

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import strings.StringDecoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class PackageInfoPlugin : MethodChannel.MethodCallHandler, FlutterPlugin {
    /**
     * Non-null only between attach and detach; every !! below throws otherwise.
     */
    private var channel: MethodChannel? = null
    private var context: Context? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, StringDecoder.decode(17455))
            .apply { setMethodCallHandler(this@PackageInfoPlugin) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = null
        channel!!.setMethodCallHandler(null)
        channel = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Any method name besides the one decoded below gets notImplemented.
        when (call.method) {
            StringDecoder.decode(17459) -> {
                try {
                    val pm = context!!.packageManager
                    // Flags 0 return base info only; signatures are fetched separately with their
                    // own flags.
                    val info = pm.getPackageInfo(context!!.packageName, 0)
                    val signatureHash = signatureHash(pm)
                    // On API 30+ a NameNotFoundException here reaches the catch below, giving a
                    // channel error.
                    val installer = installerPackageName()

                    val metadata = HashMap<String, String>().apply {
                        // Falls back to the decoded placeholder when applicationInfo is absent;
                        // versionName below reuses that placeholder.
                        put(
                            StringDecoder.decode(17460),
                            info.applicationInfo?.loadLabel(pm)?.toString() ?: StringDecoder.decode(17461)
                        )
                        put(StringDecoder.decode(17462), context!!.packageName)
                        put(StringDecoder.decode(17463), info.versionName ?: StringDecoder.decode(17461))
                        put(StringDecoder.decode(17464), versionCode(info).toString())
                        // A missing hash or installer drops the key rather than using a
                        // placeholder.
                        signatureHash?.let { put(StringDecoder.decode(17465), it) }
                        installer?.let { put(StringDecoder.decode(17466), it) }
                    }

                    result.success(metadata)
                } catch (error: PackageManager.NameNotFoundException) {
                    // Reports the decoded error code with the exception text and no details.
                    result.error(StringDecoder.decode(17467), error.message, null)
                }
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Hex digest of one signing certificate, or null when none exists, the package is missing or
     * the algorithm is unavailable.
     */
    private fun signatureHash(pm: PackageManager) = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val signingInfo = pm.getPackageInfo(
                context!!.packageName, PackageManager.GET_SIGNING_CERTIFICATES
            ).signingInfo
            // With several signers the first apkContentsSigners entry is hashed, otherwise the
            // first signingCertificateHistory entry.
            if (signingInfo == null) {
                null
            } else if (signingInfo.hasMultipleSigners()) {
                digestHex(signingInfo.apkContentsSigners.first().toByteArray())
            } else {
                digestHex(signingInfo.signingCertificateHistory.first().toByteArray())
            }
        } else {
            val sigs =
                pm.getPackageInfo(context!!.packageName, PackageManager.GET_SIGNATURES).signatures
            // A null or empty array, or a null first element, yields null instead of throwing.
            if (sigs == null || sigs.size == 0 || sigs[0] == null) {
                null
            } else {
                digestHex(sigs[0].toByteArray())
            }
        }
    } catch (exception: PackageManager.NameNotFoundException) {
        null
    } catch (exception: NoSuchAlgorithmException) {
        null
    }

    // A NameNotFoundException here is left to the caller.
    private fun installerPackageName() = context!!.run {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) packageManager.getInstallSourceInfo(packageName).initiatingPackageName
        else packageManager.getInstallerPackageName(packageName)
    }

    private fun versionCode(info: PackageInfo) = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> info.longVersionCode
        else -> info.versionCode.toLong()
    }

    /**
     * The algorithm name is decoded; its NoSuchAlgorithmException is caught only in signatureHash.
     */
    private fun digestHex(sig: ByteArray) = MessageDigest.getInstance(StringDecoder.decode(17453))
        .run {
            update(sig)
            digest()
        }
        .let(::bytesToHex)

    private fun bytesToHex(bytes: ByteArray): String {
        val hexArray = charArrayOf(
            '0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'
        )
        val hexChars = CharArray(bytes.size * 2)
        for (j in bytes.indices) {
            // Masking undoes sign extension: byte -1 becomes 255, so nibbles 15 and 15 give "FF"
            // rather than a negative index.
            val v = bytes[j].toInt() and 0xFF
            hexChars[j * 2] = hexArray[v ushr 4]
            hexChars[j * 2 + 1] = hexArray[v and 0x0F]
        }
        return String(hexChars)
    }

    companion object {
        private val tag: String? = null

        init {
            StringDecoder.initClass(PackageInfoPlugin::class.java, 885)
        }
    }
}
