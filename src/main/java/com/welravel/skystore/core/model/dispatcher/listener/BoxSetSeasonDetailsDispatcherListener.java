/*
 * Callback contract for a box-set season request, which delivers the programme details together
 * with the matching entitlement content in one call, or an error through the inherited callback.
 */
package com.welravel.skystore.core.model.dispatcher.listener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.model.vo.client.EntitlementContentVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;

public interface BoxSetSeasonDetailsDispatcherListener extends RequestDispatcherListener {

    void onBoxSetSeasonDispatchFinished(ProgrammeDetailsWrapperVO programme, EntitlementContentVO entitlement);

    /**
     * Placeholder that ignores both callbacks, letting callers detach a real listener without
     * adding null checks.
     */
    static BoxSetSeasonDetailsDispatcherListener NO_OP = new BoxSetSeasonDetailsDispatcherListener() {
        @Override
        public void onBoxSetSeasonDispatchFinished(ProgrammeDetailsWrapperVO programme, EntitlementContentVO entitlement) {

        }

        @Override
        public void onDispatchError(VolleyError error, Request<?> request) {

        }
    };
}
