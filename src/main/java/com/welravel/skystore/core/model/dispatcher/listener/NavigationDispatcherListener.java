/*
 * Single callback fired when navigation has reloaded; no placeholder instance is provided.
 */
package com.welravel.skystore.core.model.dispatcher.listener;

public interface NavigationDispatcherListener {

    void navigationDidReload();
}
