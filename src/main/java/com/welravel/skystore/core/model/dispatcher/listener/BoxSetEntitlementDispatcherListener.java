/*
 * Callback contract for a box-set season list request: success hands over one EntitlementVO, and
 * failures arrive through the inherited onDispatchError.
 */
package com.welravel.skystore.core.model.dispatcher.listener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;

public interface BoxSetEntitlementDispatcherListener extends RequestDispatcherListener {

    void onBoxSetSeasonListDispatchFinished(EntitlementVO entitlement);

    /**
     * Do-nothing instance that can stand in where no listener is attached, so callers can invoke
     * callbacks without null checks.
     */
    static BoxSetEntitlementDispatcherListener NO_OP = new BoxSetEntitlementDispatcherListener() {
        @Override
        public void onDispatchError(VolleyError error, Request<?> request) {

        }

        @Override
        public void onBoxSetSeasonListDispatchFinished(EntitlementVO entitlement) {

        }
    };
}
