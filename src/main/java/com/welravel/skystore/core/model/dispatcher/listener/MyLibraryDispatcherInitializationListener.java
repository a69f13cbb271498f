/*
 * Single callback that signals initialization has completed; it carries no data and no error path.
 */
package com.welravel.skystore.core.model.dispatcher.listener;

public interface MyLibraryDispatcherInitializationListener {
    void initialized();

    MyLibraryDispatcherInitializationListener NO_OP = new MyLibraryDispatcherInitializationListener() {
        @Override
        public void initialized() {

        }
    };
}
