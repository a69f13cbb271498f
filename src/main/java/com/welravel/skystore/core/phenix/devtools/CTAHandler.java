/*
 * Defines one close-page callback plus a Dispatcher that forwards it to a wrapped handler; a
 * Dispatcher built around null, such as NO_OP, ignores every fire.
 */
package com.welravel.skystore.core.phenix.devtools;

public interface CTAHandler {
    void onClosePage();

    class Dispatcher {
        private final CTAHandler target;

        public static final Dispatcher NO_OP = new Dispatcher(null);

        public static Dispatcher newInstance(final CTAHandler target) {
            return new Dispatcher(target);
        }

        private Dispatcher(final CTAHandler target) {
            this.target = target;
        }

        public void fireClosePage() {
            if (target != null) {
                target.onClosePage();
            }
        }
    }
}
