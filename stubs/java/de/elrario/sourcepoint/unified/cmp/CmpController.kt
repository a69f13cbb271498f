// Stand-in for the consent Flutter plugin's controller (de.elrario.sourcepoint.unified.cmp), over the consent library
// (com.lorrefen.cmplibrary); no registry serves them. It reaches no consent service and answers as the GDPR stand-in
// does: Dart's loadMessageConfig gets consents in which nothing is consented and no vendor accepted, after Dart has
// heard them (consent, then status); showPm shows no privacy manager: Dart hears the error, then the call is answered.
// The library's callbacks come on the main looper.
package de.elrario.sourcepoint.unified.cmp

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.lorrefen.cmplibrary.model.ConsentAction
import com.lorrefen.cmplibrary.model.exposed.SPConsents
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import unnamed.CampaignType2
import unnamed.CampaignsEnvironment
import unnamed.CcpaSettings
import unnamed.CmpHostApi
import unnamed.ConsentAction2
import unnamed.ConsentStatus
import unnamed.ErrorInfo
import unnamed.FlutterConsentApi
import unnamed.GrantState
import unnamed.Language
import unnamed.PlatformType
import unnamed.PmTab
import unnamed.UserConsent
import unnamed.WebConsentState

class CmpController : FlutterPlugin, CmpHostApi {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var flutterApi: FlutterConsentApi? = null

    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        flutterApi = FlutterConsentApi(binding.binaryMessenger)
        CmpHostApi.setUp(binding.binaryMessenger, this)
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        CmpHostApi.setUp(binding.binaryMessenger, null)
        flutterApi = null
    }

    override fun loadMessageConfig(
        accountId: Long,
        propertyId: Long,
        propertyName: String,
        pmId: String,
        messageLanguage: Language,
        campaignsEnv: CampaignsEnvironment,
        messageTimeout: Long,
        runGDPRCampaign: Boolean,
        runCCPACampaign: Boolean,
        runUSNATCampaign: Boolean,
        callback: (Result<WebConsentState?>) -> Unit
    ) {
        mainHandler.post(ConsentsRunnable(this, SPConsents(runGDPRCampaign, runCCPACampaign), callback, 0))
    }

    override fun showPm(
        pmId: String,
        pmTab: PmTab,
        campaignType: CampaignType2,
        messageType: PlatformType,
        callback: (Result<Unit>) -> Unit
    ) {
        mainHandler.post(CmpRunnable(this, callback, 0))
    }

    companion object {
        private const val TAG = "CmpController"

        /** Where Dart's answer to a consent event goes when no call waits for it. */
        private val delivered: (Result<Unit>) -> Unit = { result ->
            result.exceptionOrNull()?.let { Log.w(TAG, "Dart did not take a consent event", it) }
        }

        /** Dart's answer to an event, handed on to function through CmpFunction's callback of that index. */
        @Suppress("UNCHECKED_CAST")
        private fun completion(function: (Result<Unit>) -> Unit, index: Int) =
            CmpFunction(function, index) as (Result<Unit>) -> Unit

        private fun webConsentState(consents: SPConsents): WebConsentState {
            val gdpr = if (consents.gdprApplies) UserConsent(
                grants = consents.acceptedVendors.associateWith { GrantState(true) },
                euconsent = "",
                apply = true,
                consentStatus = ConsentStatus(consentedAll = false, consentedToAny = consents.acceptedVendors.isNotEmpty())
            ) else null
            return WebConsentState(gdpr, if (consents.ccpaApplies) CcpaSettings(apply = true) else null)
        }

        /** The library's onConsentReady: Dart hears the consents, then the library finishes. */
        @JvmStatic
        fun handleConsents(owner: CmpController, consents: SPConsents, callback: (Result<WebConsentState?>) -> Unit) {
            owner.flutterApi?.sendConsent(webConsentState(consents), completion(delivered, 1))
            owner.mainHandler.post(ConsentsRunnable(owner, consents, callback, 1))
        }

        /** The library's onSpFinished: Dart hears the consent status and its loadMessageConfig is answered. */
        @JvmStatic
        fun publishConsents(owner: CmpController, consents: SPConsents, callback: (Result<WebConsentState?>) -> Unit) {
            val state = webConsentState(consents)
            owner.flutterApi?.sendConsentStatus(state, completion(delivered, 4))
            callback(Result.success(state))
        }

        /** The library's onError: no privacy manager without the service. */
        @JvmStatic
        fun runCallback(owner: CmpController, callback: (Result<Unit>) -> Unit) {
            owner.flutterApi?.sendError(ErrorInfo("ConsentLibException", "no consent service"), completion(delivered, 2))
            owner.mainHandler.post(CmpRunnable(owner, callback, 1))
        }

        /** The library's onUIFinished: nothing was shown; Dart's showPm is answered. */
        @JvmStatic
        fun postCallback(owner: CmpController, callback: (Result<Unit>) -> Unit) {
            callback(Result.success(Unit))
        }

        /** The library's onAction (a message's UI, which the stand-in never shows): Dart hears the action. */
        @JvmStatic
        fun handleAction(owner: CmpController, action: ConsentAction, callback: (Result<Unit>) -> Unit) {
            val campaign = CampaignType2.valueOf(action.campaignType)
            owner.flutterApi?.sendConsentAction(ConsentAction2(action.actionType, campaign), completion(callback, 0))
        }

        /** The library's onNoIntentActivitiesFound (a link on a message's UI): Dart hears the URL. */
        @JvmStatic
        fun handleText(owner: CmpController, url: String, callback: (Result<Unit>) -> Unit) {
            owner.flutterApi?.sendUrl(url, completion(callback, 3))
        }

        // CmpFunction's callbacks, one for each of FlutterConsentApi's calls in its order (consent action, consent,
        // error, URL, consent status, status and consents requests): each hands Dart's answer on to function.
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun relayToCallback(function: (Result<Unit>) -> Unit, result: Any?): Any? = function(result as Result<Unit>)

        @JvmStatic
        fun forwardToCallback(function: (Result<Unit>) -> Unit, result: Any?): Any? = relayToCallback(function, result)

        @JvmStatic
        fun passToCallback(function: (Result<Unit>) -> Unit, result: Any?): Any? = relayToCallback(function, result)

        @JvmStatic
        fun deliverToCallback(function: (Result<Unit>) -> Unit, result: Any?): Any? = relayToCallback(function, result)

        @JvmStatic
        fun sendToCallback(function: (Result<Unit>) -> Unit, result: Any?): Any? = relayToCallback(function, result)

        @JvmStatic
        fun reportToCallback(function: (Result<Unit>) -> Unit, result: Any?): Any? = relayToCallback(function, result)

        @JvmStatic
        fun returnToCallback(function: (Result<Unit>) -> Unit, result: Any?): Any? = relayToCallback(function, result)
    }
}
