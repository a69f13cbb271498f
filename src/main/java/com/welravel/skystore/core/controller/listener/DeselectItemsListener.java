/*
 * Single callback asking the implementer to deselect its items.
 */
package com.welravel.skystore.core.controller.listener;

public interface DeselectItemsListener {
    void deselectItems();
}
