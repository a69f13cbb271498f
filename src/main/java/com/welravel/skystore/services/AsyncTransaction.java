package com.welravel.skystore.services;

import com.android.volley.VolleyError;

/**
 * An asynchronous transaction which has some implementation of execution.
 * <p/>
 * Produces a DTO when successful, or a VolleyError when failed.
 */
public interface AsyncTransaction<DTO> {
    /**
     * The result is never returned; it arrives later through one of the two callbacks.
     */
    void execute(SuccessCallback<DTO> successCallback, ErrorCallback errorCallback);

    interface SuccessCallback<DTO> {
        void onSuccess(DTO response);
    }

    interface ErrorCallback {
        void onError(VolleyError error);
    }
}
