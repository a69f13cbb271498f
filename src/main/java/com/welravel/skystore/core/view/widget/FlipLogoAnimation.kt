package com.welravel.skystore.core.view.widget

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Resources
import android.widget.ViewFlipper

import com.welravel.skystore.core.R

/**
 * Flips the toolbar title between two flipper children. Each call starts new animators and does
 * not cancel those from an earlier call.
 */
object FlipLogoAnimation {

    /**
     * Runs the flip-in animator on the title flipper after the configured delay and,
     * once it ends without being cancelled, runs the flip-out animator and shows the next child.
     */
    @JvmStatic
    fun logoFlip(context: Context, titleFlipper: ViewFlipper, resources: Resources) {

        // The flipper wraps around, so stepping back one child here lets the later showNext land
        // on the child that was shown on entry.
        titleFlipper.showPrevious()

        val flipOutAnimator = AnimatorInflater.loadAnimator(context, R.animator.logo_flip_in) as ObjectAnimator
        flipOutAnimator.addListener(object : Animator.AnimatorListener {

            /**
             * Set when the first animation is cancelled, so the second one is not started.
             */
            var mCancelled: Boolean = false

            override fun onAnimationStart(animation: Animator) {
            }

            // Android also calls onAnimationEnd after onAnimationCancel, so this flag is what
            // stops the second animator and the child change after a cancel.
            override fun onAnimationEnd(animation: Animator) {
                if (!mCancelled) {
                    val mFlipInAnimator = AnimatorInflater.loadAnimator(context, R.animator.logo_flip_out) as ObjectAnimator
                    mFlipInAnimator.target = titleFlipper
                    mFlipInAnimator.start()
                    titleFlipper.showNext()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                mCancelled = true
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        flipOutAnimator.target = titleFlipper
        // The resource value is in milliseconds. The flip-out and showNext run only after this
        // delay plus the first animator's duration.
        flipOutAnimator.startDelay = resources.getInteger(R.integer.logo_animation_delay).toLong()
        flipOutAnimator.start()
    }

}
