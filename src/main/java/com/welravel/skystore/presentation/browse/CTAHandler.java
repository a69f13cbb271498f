package com.welravel.skystore.presentation.browse;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Handles the various possible CTA ops that can be triggered on the browse screen.
 */
public interface CTAHandler {

    /**
     * Fired when the menu drawer is open
     * @param drawerLayout the drawer layout
     */
    void onMenuOpen(DrawerLayout drawerLayout);

    /**
     * Fired when the user wants to open the search screen
     */
    void openSearch();

    /**
     * Fired when the user clicks the logo
     */
    void onClickTopLogo();

    /**
     * Wraps the CTA handler in a safe-to-use manner.
     */
    class Dispatcher {

        /**
         * Its target is null, so every fire method does nothing. This is the only way to get a
         * null target.
         */
        public static final Dispatcher NO_OP = new Dispatcher(null);

        private final CTAHandler target;

        /**
         * Rejects null so that callers always get a working target; use NO_OP when no handler is
         * wanted.
         */
        public static Dispatcher newInstance(CTAHandler target) {
            if (target == null) {
                throw new IllegalArgumentException("Target handler cannot be null");
            }
            return new Dispatcher(target);
        }

        private Dispatcher(CTAHandler target) {
            this.target = target;
        }

        public void fireOnMenuOpen(DrawerLayout drawerLayout){
            // This check is what makes NO_OP drop events instead of throwing.
            if (target != null){
                target.onMenuOpen(drawerLayout);
            }
        }

        public void fireSearchOpen() {
            if (target != null){
                target.openSearch();
            }
        }

        public void fireTopLogo(){
            if (target != null){
                target.onClickTopLogo();
            }
        }
    }
}
