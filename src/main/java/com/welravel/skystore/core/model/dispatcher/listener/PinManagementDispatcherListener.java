/*
 * Listener that receives the transact PIN info and the parental PIN state together in one
 * response, or an error through the inherited callback.
 */
package com.welravel.skystore.core.model.dispatcher.listener;

import com.welravel.skystore.core.model.vo.client.ParentalPinStateVO;
import com.welravel.skystore.core.model.vo.client.TransactPinInfoVO;

public interface PinManagementDispatcherListener extends RequestDispatcherListener {

    void onResponse(TransactPinInfoVO handSetInfo, ParentalPinStateVO parentalPolicy);

}
