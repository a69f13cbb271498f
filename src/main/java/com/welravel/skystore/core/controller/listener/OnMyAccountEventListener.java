/*
 * Account screen requests to change the transact PIN or the adult PIN, each passed with its PIN
 * state object.
 */
package com.welravel.skystore.core.controller.listener;

import com.welravel.skystore.core.model.vo.client.ParentalPinStateVO;
import com.welravel.skystore.core.model.vo.client.TransactPinStateVO;

public interface OnMyAccountEventListener {
    void onTransactPinChangeRequested(final TransactPinStateVO transactPin);

    void onAdultPinChangeRequested(final ParentalPinStateVO parentalPin);
}
