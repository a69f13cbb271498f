/*
 * A LinearLayout that inflates toolbar_view and lets each screen reveal its own set of child views
 * through one setup method. Each constructor wires the back image to report BACK and the cancel
 * image to report CLOSE. They report to whichever OnToolbarClickListener was set last, read at tap
 * time, so taps before a listener is set do nothing. The setup methods only show views, hide the
 * logo or change the background; none of them undoes another's changes. They rely on the layout's
 * starting visibility and are meant to be called once per instance. Cast controls are toggled on
 * their own, apart from the setup methods.
 */
package com.welravel.skystore.core.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ViewFlipper

import com.welravel.skystore.core.R

class Toolbar : LinearLayout {

    /**
     * Null until setToolbarClickListener is called; the click lambdas check it with a safe call.
     */
    private var toolbarClickListener: OnToolbarClickListener? = null

    /**
     * All three constructors repeat the same inflation and click wiring, so any change must be
     * made in each one.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.toolbar_view, this)
        findViewById<ImageView>(R.id.toolbar_img_action_back).setOnClickListener {
            toolbarClickListener?.onActionItemClicked(ToolbarActionItem.BACK)
        }
        findViewById<ImageView>(R.id.toolbar_img_action_cancel).setOnClickListener {
            toolbarClickListener?.onActionItemClicked(ToolbarActionItem.CLOSE)
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.toolbar_view, this)
        findViewById<ImageView>(R.id.toolbar_img_action_back).setOnClickListener {
            toolbarClickListener?.onActionItemClicked(ToolbarActionItem.BACK)
        }
        findViewById<ImageView>(R.id.toolbar_img_action_cancel).setOnClickListener {
            toolbarClickListener?.onActionItemClicked(ToolbarActionItem.CLOSE)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.toolbar_view, this)
        findViewById<ImageView>(R.id.toolbar_img_action_back).setOnClickListener {
            toolbarClickListener?.onActionItemClicked(ToolbarActionItem.BACK)
        }
        findViewById<ImageView>(R.id.toolbar_img_action_cancel).setOnClickListener {
            toolbarClickListener?.onActionItemClicked(ToolbarActionItem.CLOSE)
        }
    }

    /**
     * Configure actions and display logo title with flip animation.
     */
    fun setupFranchiseToolbar(title: String) {
        findViewById<ImageView>(R.id.toolbar_img_action_back).visibility = View.VISIBLE
        findViewById<SkyEllipsizedTextView>(R.id.toolbar_txt_action_title).visibility = View.VISIBLE
        findViewById<ViewFlipper>(R.id.toolbar_container_action_title).visibility = View.VISIBLE
        // Puts the logo on show in the flipper. logoFlip then steps back one child, wrapping
        // around, and steps forward to the logo again only if its first animator ends without
        // being cancelled.
        findViewById<ViewFlipper>(R.id.toolbar_container_action_title).displayedChild = findViewById<ViewFlipper>(R.id.toolbar_container_action_title).indexOfChild(findViewById<ImageView>(R.id.toolbar_img_title_logo))

        // The title text is set before the animation starts, so the child that the flip reveals
        // already holds it.
        findViewById<SkyEllipsizedTextView>(R.id.toolbar_txt_action_title).text = title

        FlipLogoAnimation.logoFlip(context, findViewById(R.id.toolbar_container_action_title), resources)
    }

    /**
     * Same body as setupPendingActionsToolbar: the cancel image and the title flipper become
     * visible.
     */
    fun setupWebExternalPageToolbar() {
        findViewById<ImageView>(R.id.toolbar_img_action_cancel).visibility = View.VISIBLE
        findViewById<ViewFlipper>(R.id.toolbar_container_action_title).visibility = View.VISIBLE
    }

    fun setupPendingActionsToolbar() {
        findViewById<ImageView>(R.id.toolbar_img_action_cancel).visibility = View.VISIBLE
        findViewById<ViewFlipper>(R.id.toolbar_container_action_title).visibility = View.VISIBLE
    }

    /**
     * Same as setupAddAddressSummaryToolbar except that the bar background stays as the layout
     * sets it.
     */
    fun setupTransactSummaryToolbar() {
        findViewById<ImageView>(R.id.toolbar_img_action_back).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.toolbar_bg_action_back).visibility = View.VISIBLE
    }

    fun setupTransactConfirmationToolbar() {
        findViewById<FrameLayout>(R.id.toolbar_bg_action_cancel).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.toolbar_img_action_cancel).visibility = View.VISIBLE
        // Colour 0 is ARGB 0x00000000, fully transparent, so whatever lies behind the bar shows
        // through.
        findViewById<RelativeLayout>(R.id.toolbar_container).setBackgroundColor(0)
    }

    fun setupAddAddressSummaryToolbar() {
        findViewById<ImageView>(R.id.toolbar_img_action_back).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.toolbar_bg_action_back).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.toolbar_container).setBackgroundColor(0)
    }

    fun setupDevAdminToolbar(title: String) {
        findViewById<ImageView>(R.id.toolbar_img_action_cancel).visibility = View.VISIBLE
        findViewById<ViewFlipper>(R.id.toolbar_container_action_title).visibility = View.VISIBLE
        // Only the logo is hidden while its flipper stays visible, so the text title is the sole
        // visible content of the title area.
        findViewById<ImageView>(R.id.toolbar_img_title_logo).visibility = View.GONE
        findViewById<SkyEllipsizedTextView>(R.id.toolbar_txt_action_title).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.toolbar_container).setBackgroundColor(context.resources.getColor(R.color.dark_blue_2_95))
        findViewById<SkyEllipsizedTextView>(R.id.toolbar_txt_action_title).text = title
    }

    /**
     * Unlike setupFranchiseToolbar, this hides the logo and runs no flip animation, leaving just
     * the text title.
     */
    fun setupWishlistToolbar(title: String) {
        findViewById<ImageView>(R.id.toolbar_img_action_back).visibility = View.VISIBLE
        findViewById<SkyEllipsizedTextView>(R.id.toolbar_txt_action_title).visibility = View.VISIBLE
        findViewById<ViewFlipper>(R.id.toolbar_container_action_title).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.toolbar_img_title_logo).visibility = View.GONE
        findViewById<SkyEllipsizedTextView>(R.id.toolbar_txt_action_title).text = title
    }

    fun setupAddressToolbar() {
        findViewById<ImageView>(R.id.toolbar_img_action_cancel).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.toolbar_container).setBackgroundColor(context.resources.getColor(R.color.dark_blue_2_95))
    }

    /**
     * Replaces any earlier listener; the parameter is non-null, so the listener cannot be cleared
     * back to null here.
     */
    fun setToolbarClickListener(listener: OnToolbarClickListener) {
        toolbarClickListener = listener
    }

    /**
     * The cast background and the nested appcompat toolbar always get the same visibility, so one
     * is never shown without the other.
     */
    fun setVisibilityCastingComponents(isCastingButtonVisible: Boolean) {
        val visibility: Int = if (isCastingButtonVisible) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.toolbar_bg_action_cast).visibility = visibility
        findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar_chromecast).visibility = visibility
    }

    /**
     * Returns the nested appcompat Toolbar whether or not setVisibilityCastingComponents has made
     * it visible.
     */
    fun getChromeCastToolbar() = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar_chromecast)

    /**
     * The listener under its older name and method, as some screens still implement it: a tap
     * reaches onToolbarItemClick.
     */
    interface ToolbarClickListener : OnToolbarClickListener {
        fun onToolbarItemClick(toolbarActionItem: ToolbarActionItem)

        // An implementer that also overrides onActionItemClicked would bypass onToolbarItemClick
        // entirely.
        override fun onActionItemClicked(item: ToolbarActionItem) = onToolbarItemClick(item)
    }
}
