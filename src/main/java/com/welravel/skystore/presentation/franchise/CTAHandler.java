/*
 * Defines the back-navigation callback for franchise screens. It also defines Dispatcher, which
 * screens call to reach that callback and which does nothing when no handler is attached.
 */
package com.welravel.skystore.presentation.franchise;

import com.welravel.skystore.presentation.common.controller.ScreenController;
import com.welravel.skystore.support.arrow.checks.Preconditions;

public interface CTAHandler {

    public void onNavigateBack(ScreenController<Dispatcher> controller, int screenId);

    public static class Dispatcher {

        /**
         * Has a null target, so its fire calls are silently dropped. Pages use it before a real
         * handler is set.
         */
        public static final Dispatcher NO_OP = new Dispatcher(null);

        /**
         * Rejects null, so NO_OP is the only dispatcher without a target.
         */
        public static Dispatcher newInstance(CTAHandler target) {
            Preconditions.checkNotNull(target);
            return new Dispatcher(target);
        }

        private final CTAHandler target;

        private Dispatcher(CTAHandler delegate) {
            this.target = delegate;
        }

        public void fireOnNavigateBack(ScreenController<Dispatcher> controller,
                                       int screenId) {
            if (target != null) {
                target.onNavigateBack(controller, screenId);
            }
        }

    }

}
