/*
 * Decouples settings views from whatever handles their calls to action. Views hold a Dispatcher
 * and fire item-selection, sign-out or developer-info requests through it, and the Dispatcher
 * forwards each one to its CTAHandler target when a target is set.
 */
package com.welravel.skystore.presentation.settings;

import android.view.View;

import com.welravel.skystore.core.model.vo.client.MenuItemVO;

public interface CTAHandler {

    class Dispatcher {

        /**
         * Shared instance with a null target, so every fire method on it does nothing.
         */
        public static final Dispatcher NO_OP = new Dispatcher(null);

        private final CTAHandler target;

        public static Dispatcher newInstance(CTAHandler target) {
            return new Dispatcher(target);
        }

        private Dispatcher(CTAHandler target) {
            this.target = target;
        }

        public void fireOnItemSelected(View view, MenuItemVO menu) {
            if (target != null) {
                target.onItemSelected(view, menu);
            }
        }

        public void fireSignOut() {
            if (target != null) {
                target.onSignOut();
            }
        }

        public void fireOpenDevInfo() {
            if (target != null) {
                target.onOpenDevInfo();
            }
        }
    }

    void onItemSelected(View view, MenuItemVO menu);

    void onSignOut();

    void onOpenDevInfo();
}
