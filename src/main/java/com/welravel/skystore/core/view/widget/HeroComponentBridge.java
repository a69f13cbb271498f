package com.welravel.skystore.core.view.widget;

import android.view.animation.Animation;

/**
 * Lets callers animate, show, hide and click a hero component without depending on its concrete
 * type. setVisibility takes the View visibility constants.
 */
@Deprecated
public interface HeroComponentBridge {
    /**
     * Starts the animation on the HeroComponent.
     *
     * @param slideDownAndFade - the animation to apply to the Hero Component.
     */
    void startAnimation(Animation slideDownAndFade);

    /**
     * Sets the visibility of the HeroComponent.
     *
     * @param viewGone - visibility value (GONE, INVISIBLE or VISIBLE)
     */
    void setVisibility(int viewGone);

    void performHeroClick();
}
