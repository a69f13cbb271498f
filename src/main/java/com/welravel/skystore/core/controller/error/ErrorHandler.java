/*
 * Contract for a per-screen error handler. Callers first bind it to an activity or fragment with a
 * default display type and may tune connection popups. They then report failures as codes or
 * Volley errors and get back the ErrorVO that was shown. Dialog results are passed back to learn
 * whether it consumed them, and cancelAll stops its pending work.
 */
package com.welravel.skystore.core.controller.error;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.welravel.skystore.core.controller.ErrorMessageType;
import com.welravel.skystore.core.controller.fragment.FragmentWrapper;
import com.welravel.skystore.core.model.vo.client.ErrorVO;

public interface ErrorHandler
{
	void initialize(Activity activity, ErrorMessageType messageType);

	void initialize(FragmentWrapper fragmentWrapper, ErrorMessageType messageType);

	void configurePopup(int connectionErrorMsgId, boolean goToDownloads);

	ErrorVO handleError(int errorCode);

	ErrorVO handleError(int errorCode, ErrorMessageType messageType);

	ErrorVO handleError(VolleyError volleyError);

	ErrorVO handleError(VolleyError volleyError, ErrorMessageType messageType);

	boolean handleAlertDialogResult(int requestCode, int resultCode, boolean cancelled);

	void cancelAll();
}
