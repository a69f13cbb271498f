/*
 * Loads animation resources with the main application context. Each public method names one
 * animation, and all of them go through the private helper.
 */
package com.welravel.skystore.core.module.view;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;

/**
 * Provides animations
 */
public class AnimationModule {

    public static Animation logoFadeIn() {
        return getAnimation(R.anim.logo_fade_in);
    }

    public static Animation logoFadeOut() {
        return getAnimation(R.anim.logo_fade_out);
    }

    public static Animation revealContent() {
        return getAnimation(R.anim.reveal_content);
    }

    public static Animation revealWishlistContent() {
        return getAnimation(R.anim.reveal_content_wishlist);
    }

    public static Animation movieBoxSetRevealContent() {
        return getAnimation(R.anim.movie_boxset_reveal_content);
    }

    public static Animation fadeIn() {
        return getAnimation(R.anim.fade_in);
    }

    public static Animation fadeOut() {
        return getAnimation(R.anim.fade_out);
    }

    /**
     * Loads the fade_in_long resource, while revealContent loads reveal_content.
     */
    public static Animation contentReveal() {
        return getAnimation(R.anim.fade_in_long);
    }

    public static Animation spinner() {
        return getAnimation(R.anim.spin_loading);
    }

    /**
     * AnimationUtils.loadAnimation inflates a new Animation each time, so every caller receives
     * its own object to start or change.
     */
    private static Animation getAnimation(int animationId) {
        return AnimationUtils.loadAnimation(MainAppModule.mainAppContext(), animationId);
    }

}
