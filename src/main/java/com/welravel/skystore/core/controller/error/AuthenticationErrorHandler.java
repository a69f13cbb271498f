/*
 * Contract for components that take over authentication failures of requests or async
 * transactions, returning true when they will retry them, plus a shared unauthorized check.
 */
package com.welravel.skystore.core.controller.error;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welravel.skystore.services.AsyncTransaction;

public interface AuthenticationErrorHandler
{
	boolean handleAuthenticationError(VolleyError volleyError, Request<?> request);

	<DTO> boolean handleAuthenticationError(AsyncTransaction<DTO> transaction, AsyncTransaction.SuccessCallback<DTO> successCallback, AsyncTransaction.ErrorCallback errorCallback);

	void cancelAll();

	/**
	 * True only with a response present and either an AuthFailureError or status 401. An
	 * AuthFailureError with no response gives false.
	 */
	static boolean isUnauthorizedError(final VolleyError volleyError)
	{
		return volleyError != null && volleyError.networkResponse != null &&
				(volleyError instanceof AuthFailureError || volleyError.networkResponse.statusCode == 401);
	}
}
