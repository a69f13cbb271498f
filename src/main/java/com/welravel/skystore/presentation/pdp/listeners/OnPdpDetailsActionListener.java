/*
 * Adds terms and conditions and compatible devices clicks to the text flow actions; the season
 * view indicator passes it on to its SeasonPagerAdapter.
 */
package com.welravel.skystore.presentation.pdp.listeners;

import com.welravel.skystore.core.controller.listener.OnTextFlowActionListener;

public interface OnPdpDetailsActionListener extends OnTextFlowActionListener {
    void onTermsAndConditionsClicked();

    void onCompatibleDevicesClicked();
}
