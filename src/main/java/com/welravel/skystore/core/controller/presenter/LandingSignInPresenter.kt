/*
 * Drives the landing sign-in screen: it sets the title, fetches a banner over Volley, shows the
 * banner's text and image, and then either reveals the sign-in button or starts the consent flow.
 * Data goes from loadContent through the request listener to handleBannerResult and then to
 * loadImage. loadImage's Glide target calls setLoadFinishState whether or not the image loaded.
 * With consent enabled, the presenter registers itself as the controller's listener. Its four
 * callbacks then add and remove the consent view, end the spinner and show the button. A failed
 * banner request only shows a mapped error message.
 */
package com.welravel.skystore.core.controller.presenter

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.welravel.skystore.core.R
import com.welravel.skystore.core.controller.view.LandingSignInView
import com.welravel.skystore.core.model.analytics.GDPRConsentLibController
import com.welravel.skystore.core.model.vo.client.LandingSignInBannerVO
import com.welravel.skystore.core.module.MainAppModule
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage
import com.welravel.skystore.core.module.model.request.GetRequestFactoryModule
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper
import com.welravel.skystore.core.util.ImageUrlGenerator
import com.welravel.skystore.core.util.SkyResources
import com.welravel.skystore.core.view.ImageDimensions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class LandingSignInPresenter(
    private val view: LandingSignInView,
    private val requestQueue: RequestQueue,
    private val imgUrlGenerator: ImageUrlGenerator,
    private val resources: SkyResources,
    private val consentLibController: GDPRConsentLibController
    ) : GDPRConsentLibController.GDPRConsentLibListener {

    /**
     * The title is set only when the localized string is non-null. The banner result arrives
     * later, through the two listener fields below.
     */
    fun loadContent(bannerEndpoint: String) {
        resources
            .getLocalizedString(R.string.landingSignInTitle)
            ?.let { view.setTitle(it) }

        requestQueue.add(
            GetRequestFactoryModule
                .landingSignInRequestFactory()
                .createRequest(bannerEndpoint, landingSignInRequestListener, landingSignInRequestErrorListener))
    }

    /**
     * Only the first banner in the returned list is used.
     */
    private val landingSignInRequestListener: Response.Listener<MutableList<LandingSignInBannerVO>> =
        Response.Listener { handleBannerResult(it[0]) }

    private val landingSignInRequestErrorListener: Response.ErrorListener =
        Response.ErrorListener { handleError(it) }

    /**
     * NoConnectionError is a subclass of NetworkError in Volley, so both go to the first branch.
     * Any other subtype, such as an auth or parse failure, maps to the unknown entry. This path
     * neither hides the spinner nor starts consent.
     */
    fun handleError(error: VolleyError) {
        val errorMessage: String = when(error) {
            is NoConnectionError, is NetworkError -> {
                AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_NETWORK_CONNECTION.setAnalyticsMessageForErrors()
                AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_NETWORK_CONNECTION.message
            }
            is ServerError -> {
                AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_API_MANAGED_ERROR.setAnalyticsMessageForErrors()
                AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_API_MANAGED_ERROR.message
            }
            is TimeoutError -> {
                AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_API_RESPONSE_TIMEOUT.setAnalyticsMessageForErrors()
                AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_API_RESPONSE_TIMEOUT.message
            }
            else -> {
                AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_UNKNOWN.setAnalyticsMessageForErrors()
                AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_UNKNOWN.message
            }
        }
        view.showError(errorMessage)
    }

    override fun onConsentUIReady(cmpView: View) {
        view.showCmpView(cmpView)
    }

    override fun onConsentUIFinished(cmpView: View) {
        view.removeCmpView(cmpView)
    }

    override fun onConsentReady() {
        view.hideLoadingSpinner()
        view.showSignInButton()
    }

    /**
     * Unlike onConsentReady, this also removes the presenter from the controller's listeners, so
     * later callbacks from the same library no longer reach this view.
     */
    override fun onError() {
        consentLibController.clearListeners()
        view.hideLoadingSpinner()
        view.showSignInButton()
    }

    private fun handleBannerResult(banner: LandingSignInBannerVO){
        view.setText(banner.line1Text, banner.line2Text)

        val imgUrl = imgUrlGenerator.addArtworkSize(
            banner.imageEndpoint,
            resources.displayMetrics,
            ImageDimensions.LANDING_SIGN_IN,
            false, null)

        loadImage(imgUrl)
    }

    private fun loadImage(imgUrl: String) {
        Glide.with(MainAppModule.mainAppContext())
            .asBitmap()
            .load(imgUrl)
            .into(object : SimpleTarget<Bitmap>(){
                // A failed image load still finishes the loading state, so the screen moves on
                // without an image.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    setLoadFinishState()
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    view.setImage(resource)
                    setLoadFinishState()
                }
            })
    }

    /**
     * Both image outcomes end here. With consent enabled, the spinner stays up until
     * onConsentReady or onError shows the button.
     */
    private fun setLoadFinishState() {
        if(isCmpEnabled()) {
            startCmp()
        } else {
            view.hideLoadingSpinner()
            view.showSignInButton()
        }
    }

    /**
     * The library must be built before run, because the controller's library field is lateinit.
     * The listener is added before run so every callback reaches this presenter.
     */
    private fun startCmp() {
        consentLibController.buildGDPRConsentLib()
        view.hideSignInButton()
        consentLibController.addListener(this)
        consentLibController.run()
    }

    private fun isCmpEnabled(): Boolean {
        return EnvironmentHelper.getCmpEnabled(MainAppModule.mainAppContext())
    }
}
