/*
 * Contract the landing sign-in presenter drives: text, image and title, spinner and button
 * visibility, consent view placement and error display.
 */
package com.welravel.skystore.core.controller.view

import android.graphics.Bitmap
import android.view.View

interface LandingSignInView {

    fun setText(textLine1: String?, textLine2: String?)

    fun setImage(imageResource: Bitmap)

    fun setTitle(title: String)

    fun hideLoadingSpinner()

    fun showSignInButton()

    fun hideSignInButton()

    fun showCmpView(cmpView: View)

    fun removeCmpView(cmpView: View)

    fun showError(message: String)
}
