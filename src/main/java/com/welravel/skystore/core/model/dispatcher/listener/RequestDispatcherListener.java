/*
 * Base error callback extended by most dispatcher listeners here. It receives the Volley error and
 * the request that failed.
 */
package com.welravel.skystore.core.model.dispatcher.listener;

import com.android.volley.Request;
import com.android.volley.VolleyError;

public interface RequestDispatcherListener {

    void onDispatchError(VolleyError error, Request<?> request);

}
