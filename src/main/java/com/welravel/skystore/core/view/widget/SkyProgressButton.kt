/*
 * A compound view that inflates progress_button into itself, holding a SkyButton and a
 * SkyProgressSpinner, and makes itself the inner button's click handler. A tap disables the button
 * and shows the spinner, then hands the tap to the caller's listener. Nothing here turns the
 * button back on, so the caller must call setInitialState once its work is done to re-enable the
 * button and hide the spinner.
 */
package com.welravel.skystore.core.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import com.welravel.skystore.core.R

class SkyProgressButton(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs),
        View.OnClickListener {
    var clickListener: View.OnClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.progress_button, this)
        setInitialState()
    }

    fun setInitialState() {
        enableButton()
        hideProgressBar()
    }

    /**
     * The listener goes on the inner button, not on this layout, because super is never called.
     * Taps on the layout outside the button therefore reach nobody.
     */
    override fun setOnClickListener(listener: View.OnClickListener?) {
        val skyButton = findViewById<SkyButton>(R.id.skyProgressButton)
        skyButton.setOnClickListener(this)

        clickListener = listener
    }

    override fun onClick(view: View?) {
        disableButton()
        showProgressBar()

        // The view forwarded is the inner SkyButton that was tapped, not this layout.
        clickListener?.onClick(view)
    }

    private fun hideProgressBar() {
        val progressBarElement = findViewById<SkyProgressSpinner>(R.id.skyProgressElement)
        progressBarElement.visibility = View.GONE
    }

    private fun showProgressBar() {
        val progressBarElement = findViewById<SkyProgressSpinner>(R.id.skyProgressElement)
        progressBarElement.visibility = View.VISIBLE
    }

    private fun enableButton() {
        val skyButton = findViewById<SkyButton>(R.id.skyProgressButton)
        skyButton?.let {
            skyButton.isEnabled = true
        }
    }

    private fun disableButton() {
        val skyButton = findViewById<SkyButton>(R.id.skyProgressButton)
        skyButton?.let {
            skyButton.isEnabled = false
        }
    }
}
