/*
 * Listener for a dynamic labels request, receiving the LabelContent on success or an error through
 * the inherited callback.
 */
package com.welravel.skystore.core.model.dispatcher.listener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welravel.skystore.models.platform.content.LabelContent;

public interface DynamicLabelsDispatcherListener extends RequestDispatcherListener {
    void onResponse(LabelContent response);

    /**
     * Do-nothing placeholder for both callbacks.
     */
    DynamicLabelsDispatcherListener NO_OP = new DynamicLabelsDispatcherListener() {
        @Override
        public void onResponse(LabelContent response) {

        }

        @Override
        public void onDispatchError(VolleyError error, Request<?> request) {

        }
    };
}
