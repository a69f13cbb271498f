/*
 * Holds one shared controller that builds the consent library from environment settings, relays
 * its callbacks to a single registered listener and applies the user's choices. Vendor ids and
 * account settings are read once, when the instance is created. buildGDPRConsentLib must run
 * before run, showPM or clearAllData, because the library field is lateinit. On consent ready,
 * each listed vendor's acceptance is stored as a boolean preference, and Crashlytics and Analytics
 * collection are switched to match. On error, stored choices are left unchanged.
 */
package com.welravel.skystore.core.model.analytics

import android.view.View
import com.welravel.skystore.core.R
import com.welravel.skystore.core.module.MainAppModule
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper
import com.welravel.skystore.support.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lorrefen.gdpr_cmplibrary.GDPRConsentLib
import com.lorrefen.gdpr_cmplibrary.GDPRUserConsent

class GDPRConsentLibController private constructor() {

    private lateinit var mGDPRConsentLib: GDPRConsentLib
    private lateinit var vendorsList: ArrayList<String>
    private lateinit var mListenerList: ArrayList<GDPRConsentLibListener>

    private var accountId: Int = 0
    private var propertyId: Int = 0

    private var propertyName: String? = null
    private var pmId: String? = null

    init{
        loadEnvironmentConfig()
    }

    /**
     * Only these five vendor ids get a stored preference; accepted vendors outside this list are
     * ignored.
     */
    private fun loadEnvironmentConfig(){
        vendorsList = ArrayList()
        mListenerList = ArrayList()
        vendorsList.add(MainAppModule.mainAppContext().getString(R.string.firebase_crashlytics_vendor_id))
        vendorsList.add(MainAppModule.mainAppContext().getString(R.string.adobe_analytics_vendor_id))
        vendorsList.add(MainAppModule.mainAppContext().getString(R.string.firebase_analytics_vendor_id))
        vendorsList.add(MainAppModule.mainAppContext().getString(R.string.medialytics_vendor_id))
        vendorsList.add(MainAppModule.mainAppContext().getString(R.string.conviva_vendor_id))

        accountId = EnvironmentHelper.getCmpAccountId(MainAppModule.mainAppContext())
        propertyId = EnvironmentHelper.getCmpPropertyId(MainAppModule.mainAppContext())
        propertyName = EnvironmentHelper.getCmpPropertyName(MainAppModule.mainAppContext())
        pmId = EnvironmentHelper.getCmpPmId(MainAppModule.mainAppContext())
    }

    /**
     * Each call creates a new library and replaces the earlier one. Callbacks go to whatever
     * listeners are registered when they fire.
     */
    fun buildGDPRConsentLib() {
        mGDPRConsentLib = GDPRConsentLib
            .newBuilder(accountId, propertyName, propertyId, pmId, MainAppModule.mainAppContext())
            .setOnConsentUIReady { consentUI -> mListenerList.forEach { it.onConsentUIReady(consentUI) } }
            .setOnAction { actionType -> Log.i(TAG, "ActionType: $actionType") }
            .setOnConsentUIFinished { consentUI -> mListenerList.forEach { it.onConsentUIFinished(consentUI) } }
            .setOnConsentReady { consent ->
                updateAcceptedVendors(consent)
                mListenerList.forEach { it.onConsentReady() }
            }
            .setOnError { error ->
                Log.e(TAG, "Something went wrong " + error.consentLibErrorMessage)
                // With null, updateAcceptedVendors does nothing, so preferences and collection
                // switches keep their previous values.
                updateAcceptedVendors(null)
                mListenerList.forEach { it.onError() }
            }
            .build()
    }

    // Only one listener is kept: a new one replaces any previous one.
    fun addListener(newListener: GDPRConsentLibListener) {
        mListenerList.clear()
        mListenerList.add(newListener)
    }

    /**
     * For example, if only the Crashlytics id is accepted, Crashlytics is stored as true and the
     * other four vendors as false.
     */
    private fun updateAcceptedVendors(consent: GDPRUserConsent?) {
        consent?.let {
            // This runs before the preferences are rewritten, so the Crashlytics preference it
            // reads still holds the previous choice.
            preventFirebaseUnauthorizedCrashReports(consent.acceptedVendors)
            vendorsList.forEach { vendorId ->
                if (consent.acceptedVendors.contains(vendorId)) {
                    SkyPreferencesModule.skyPreferences().addOrUpdateBoolean(vendorId, true)
                } else {
                    SkyPreferencesModule.skyPreferences().addOrUpdateBoolean(vendorId, false)
                }
            }
            disableVendorsWithoutConsent()
        }
    }

    private fun preventFirebaseUnauthorizedCrashReports(acceptedVendors: ArrayList<String>){
        val firebaseCrashlyticsId = MainAppModule.mainAppContext().getString(R.string.firebase_crashlytics_vendor_id)
        // Unsent reports are deleted only when Crashlytics is accepted now but its stored
        // preference reads false.
        if (acceptedVendors.contains(firebaseCrashlyticsId) && !SkyPreferencesModule.skyPreferences().getBoolean(firebaseCrashlyticsId)) {
            FirebaseCrashlytics.getInstance().deleteUnsentReports()
        }
    }

    /**
     * Only Crashlytics and Analytics are switched here, each from the preference just written.
     */
    private fun disableVendorsWithoutConsent(){
        val firebaseCrashlyticsId = MainAppModule.mainAppContext().getString(R.string.firebase_crashlytics_vendor_id)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(SkyPreferencesModule.skyPreferences().getBoolean(firebaseCrashlyticsId))
        val firebaseAnalyticsId = MainAppModule.mainAppContext().getString(R.string.firebase_analytics_vendor_id)
        FirebaseAnalytics.getInstance(MainAppModule.mainAppContext()).setAnalyticsCollectionEnabled(SkyPreferencesModule.skyPreferences().getBoolean(firebaseAnalyticsId))
    }

    fun run() {
        mGDPRConsentLib.run()
    }

    fun showPM() {
        mGDPRConsentLib.showPm()
    }

    fun clearAllData(){
        mGDPRConsentLib.clearAllData()
    }

    fun clearListeners() {
        mListenerList.clear()
    }

    interface GDPRConsentLibListener {
        fun onConsentUIReady(view: View)
        fun onConsentUIFinished(view: View)
        fun onConsentReady()
        fun onError()
    }

    companion object {
        @JvmField
        internal val TAG: String = GDPRConsentLibController::class.java.name

        /**
         * Created when the companion is first used, so the app context must already be available
         * at that point.
         */
        private val INSTANCE = GDPRConsentLibController()

        @JvmStatic
        fun consentLibController(): GDPRConsentLibController = INSTANCE
    }
}
