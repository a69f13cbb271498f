/*
 * Declares the contract for a PIN settings view: binding views and listeners, showing loaded
 * transaction and parental PIN state, progress and error screens, and accepting or restoring
 * rating and transaction PIN changes.
 */
package com.welravel.skystore.core.view.indicator;

import android.view.View;

import com.welravel.skystore.core.controller.listener.OnContentLoadErrorListener;
import com.welravel.skystore.core.controller.listener.OnMyAccountEventListener;
import com.welravel.skystore.core.model.vo.client.ParentalPinStateVO;
import com.welravel.skystore.core.model.vo.client.TransactPinInfoVO;

public interface PinManagementIndicator {
    void initialize(final View rootLayout, final OnMyAccountEventListener myAccountEventListener, final OnContentLoadErrorListener contentLoadErrorListener);
    void setState(TransactPinInfoVO transactPinInfo, ParentalPinStateVO transactPinState);
    void showProgress();
    void showGeneralError();
    void showOfflineError();
    void acceptNewRating();
    void restorePreviousRating();
    void acceptNewTransactPin();
    void restorePreviousTransactPin();
}
