/*
 * One callback for when a submenu finishes setup, plus a shared instance that does nothing.
 */
package com.welravel.skystore.core.view.indicator.submenu;

public interface SubMenuInitializationListener {
    void subMenuInitialized();

    SubMenuInitializationListener NO_OP = new SubMenuInitializationListener() {
        @Override
        public void subMenuInitialized() {
            //Not implemented
        }
    };
}
