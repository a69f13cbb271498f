/*
 * Listener for a franchise request, which ends with the franchise content, a maintenance notice,
 * or the inherited error callback.
 */
package com.welravel.skystore.core.model.dispatcher.listener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.model.vo.client.FranchiseVO;
import com.welravel.skystore.core.model.vo.server.MaintenanceInfo;

public interface FranchiseDispatcherListener extends RequestDispatcherListener {

    void onFranchiseDispatchFinished(FranchiseVO franchiseContentVo);

    /**
     * Signals maintenance as an outcome separate from both success and error, carrying the details
     * needed to show it.
     */
    void onMaintenancePage(MaintenanceInfo maintenanceInfo);

    /**
     * Empty implementation of all three outcomes, for use where no listener is set.
     */
    FranchiseDispatcherListener NO_OP = new FranchiseDispatcherListener() {
        @Override
        public void onFranchiseDispatchFinished(FranchiseVO franchiseContentVo) {

        }

        @Override
        public void onMaintenancePage(MaintenanceInfo maintenanceInfo) {

        }

        @Override
        public void onDispatchError(VolleyError error, Request<?> request) {

        }
    };
}
