/*
 * Receives the SendSTBChooseAddressFragment result: a filtered-list index from Select, or a
 * cancellation.
 */
package com.welravel.skystore.core.controller.listener;

public interface STBChoiceListener {
    void selected(int index);

    void cancelled();
}
