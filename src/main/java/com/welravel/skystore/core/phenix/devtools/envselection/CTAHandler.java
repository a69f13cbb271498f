/*
 * Defines the callback for the environment picker, which receives the chosen environment and shop.
 * Dispatcher wraps an optional handler so screens can fire a selection without checking for a
 * listener first; NO_OP has no target and drops every event.
 */
package com.welravel.skystore.core.phenix.devtools.envselection;

import com.welravel.skystore.core.phenix.devtools.admin.model.Environment;
import com.welravel.skystore.core.phenix.devtools.admin.model.Shop;

public interface CTAHandler {

    void onEnvironmentSelected(Environment environment, Shop shop);

    static class Dispatcher {

        public static final Dispatcher NO_OP = new Dispatcher(null);

        public static Dispatcher newInstance(CTAHandler ctaHandler) {
            return new Dispatcher(ctaHandler);
        }

        private final CTAHandler target;

        private Dispatcher(CTAHandler target) {
            this.target = target;
        }

        public void fireEnvironmentSelected(Environment environment, Shop shop) {
            // A null target, as in NO_OP, turns the call into a no-op.
            if (target != null) {
                target.onEnvironmentSelected(environment, shop);
            }
        }

    }

}
