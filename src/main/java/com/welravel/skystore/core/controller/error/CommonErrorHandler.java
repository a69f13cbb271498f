/*
 * Turns Volley errors and numeric error codes into ErrorVO values that carry the code, location,
 * message id and text, and shows them as a popup or a toast. initialize must run first so the
 * dialog helper has an activity or fragment, and it sets the default display type that the
 * overloads without a type use. configurePopup sets the connection-error text and the
 * go-to-downloads flag used by popups. Code 15 starts an asynchronous maintenance-page request
 * whose listeners show the final dialog, and cancelAll drops that request.
 */
package com.welravel.skystore.core.controller.error;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.BadUrlError;
import com.android.volley.Cache;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.ErrorMessageType;
import com.welravel.skystore.core.controller.RequestCodes;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.controller.fragment.FragmentWrapper;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.request.get.MaintenanceRequestFactory;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.model.vo.client.ErrorVO;
import com.welravel.skystore.core.model.vo.server.MaintenanceInfo;
import com.welravel.skystore.core.view.DialogHelper;
import com.welravel.skystore.core.view.Toaster;

public class CommonErrorHandler implements ErrorHandler
{
	public static final String ERROR_DIALOG_TAG = "errorDialog";

	private final Context context;
	private final Toaster toaster;
	/**
	 * Copied into every ErrorVO built by getError.
	 */
	private final int locationCode;
	private final DialogHelper dialogHelper;
	private final SkyAccountManager accountManager;
	private final DownloadsRepository downloadsRepository;
	private final MaintenanceRequestFactory maintenanceRequestFactory;
	private final Cache cache;
	private final SkyUrlProvider urlProvider;
	private final RequestQueue requestQueue;
	private final String maintenanceUrl;

	/**
	 * Zero means unset, so getConnectionErrorMessage falls through to its own chain.
	 */
	private int connectionErrorMessageResId;
	private boolean goToDownloads = true;
	/**
	 * Copy of goToDownloads taken when a maintenance request starts, read later by both
	 * maintenance listeners.
	 */
	private boolean genericErrorCanGoToDownloads = false;
	private ErrorMessageType messageType = ErrorMessageType.Popup;

	public CommonErrorHandler(Context context, Toaster toaster, int locationCode,
							  DialogHelper dialogHelper, SkyAccountManager accountManager,
							  DownloadsRepository downloadsRepository,
							  MaintenanceRequestFactory maintenanceRequestFactory,
							  SkyUrlProvider urlProvider,
							  Cache cache,
							  RequestQueue requestQueue)
	{
		this.context = context;
		this.toaster = toaster;
		this.locationCode = locationCode;
		this.dialogHelper = dialogHelper;
		this.accountManager = accountManager;
		this.downloadsRepository = downloadsRepository;
		this.urlProvider = urlProvider;
		this.requestQueue = requestQueue;
		this.maintenanceRequestFactory = maintenanceRequestFactory;
		this.cache = cache;
		// The maintenance URL is read once here and reused for every request.
		this.maintenanceUrl = urlProvider.maintenancePageUrl();
	}

	@Override
	public void initialize(Activity activity, ErrorMessageType messageType)
	{
		dialogHelper.initialize(activity);
		this.messageType = messageType;
	}

	@Override
	public void initialize(FragmentWrapper fragmentWrapper, ErrorMessageType messageType)
	{
		dialogHelper.initialize(fragmentWrapper);
		this.messageType = messageType;
	}

	@Override
	public void configurePopup(int connectionErrorMessageResId, boolean goToDownloads)
	{
		this.connectionErrorMessageResId = connectionErrorMessageResId;
		this.goToDownloads = goToDownloads;
	}

	@Override
	public ErrorVO handleError(int errorCode)
	{
		return handleError(errorCode, messageType);
	}

	@Override
	public ErrorVO handleError(int errorCode, ErrorMessageType messageType)
	{
		ErrorVO errorVO = getError(errorCode);
		displayErrorMessage(errorVO, messageType);
		return errorVO;
	}

	@Override
	public ErrorVO handleError(VolleyError volleyError)
	{
		return handleError(volleyError, messageType);
	}

	@Override
	public ErrorVO handleError(VolleyError error, ErrorMessageType messageType)
	{
		boolean displayMessage = true;
		ErrorVO errorVO;
		// A 403 is checked before the error class and forces a popup, even for callers set to
		// toasts.
		if (error.networkResponse != null && error.networkResponse.statusCode == 403)
		{
			errorVO = getError(30);
			messageType = ErrorMessageType.Popup;
		}
		else if (error instanceof NoConnectionError)
		{
			errorVO = getError(10);
		}
		else if (error instanceof NetworkError)
		{
			errorVO = getError(11);
		}
		else if (error instanceof AuthFailureError)
		{
			// Auth failures always build code 12, but only signed-in users see a message.
			errorVO = getError(12);
			displayMessage = accountManager.isSignedIn();
		}
		else if (error instanceof ServerError)
		{
			// Server errors split by status: 503 gives 15, 4xx gives 14, and anything else or a
			// missing response gives 13. For example, 404 gives 14 and 500 gives 13.
			if (error.networkResponse != null)
			{
				int statusCode = error.networkResponse.statusCode;
				if (statusCode == 503)
				{
					errorVO = getError(15);
				}
				else if (400 <= statusCode && statusCode < 500)
				{
					errorVO = getError(14);
				}
				else
				{
					errorVO = getError(13);
				}
			}
			else
			{
				errorVO = getError(13);
			}
		}
		else if (error instanceof ParseError)
		{
			errorVO = getError(16);
		}
		else if (error instanceof TimeoutError)
		{
			errorVO = getError(17);
		}
		else if (error instanceof BadUrlError)
		{
			errorVO = getError(25);
		}
		else if (error.getCause() != null)
		{
			// Leftover errors get 18 if they wrap a cause and 19 otherwise; both map to the same
			// fatal message.
			errorVO = getError(18);
		}
		else
		{
			errorVO = getError(19);
		}
		if (displayMessage)
		{
			displayErrorMessage(errorVO, messageType);
		}
		return errorVO;
	}

	private int getConnectionErrorMessage()
	{
		// Order of precedence: a configured id always wins. Next, the downloads text needs
		// go-to-downloads, a signed-in user and stored downloads. Next, a cached menu gives the
		// generic text. Otherwise the first-launch text is used.
		if (connectionErrorMessageResId != 0)
		{
			return connectionErrorMessageResId;
		}
		else if (goToDownloads && accountManager.isSignedIn() && downloadsRepository.hasDownloads())
		{
			return R.string.genericANetworkConnectionIsRequiredDownloads;
		}
		else if (hasCachedNavigation())
		{
			return R.string.genericANetworkConnectionIsRequired;
		}
		else
		{
			return R.string.aNetworkConnectionIsRequiredFirstLaunch;
		}
	}


	private void displayErrorMessage(ErrorVO errorVO, ErrorMessageType messageType)
	{
		// Message types other than Popup and Toast match no case and show nothing.
		switch (messageType)
		{
			case Popup:
				displayErrorMessagePopup(errorVO);
				break;
			case Toast:
				toaster.toastMessage(errorVO.getMessageId());
				break;
		}
	}

	protected void displayErrorMessagePopup(ErrorVO errorVO)
	{
		// Picks the dialog by code: 10 and 11 use the connection text, 15 checks maintenance
		// first, a few codes get dedicated popups, and the rest get the generic dialog.
		switch (errorVO.getErrorCode())
		{
			case 10:
			case 11:
				String message = context.getString(getConnectionErrorMessage());
				dialogHelper.showGenericError(R.string.errorCannotConnectToSkystore,
											  message, 14, goToDownloads);
				break;
			case 15:
				checkMaintenanceAndShowGenericError(goToDownloads);
				break;
			case 27:
				dialogHelper.showInvalidSTBPopup();
				break;
			case 28:
				dialogHelper.showInvalidSTBPopupForAccount();
				break;
			case 20:
				dialogHelper.showPendingActionsPopup();
				break;
			case 30:
				dialogHelper.showAppUpdateNeededPopup();
				break;
			default:
				showGenericError(goToDownloads);
				break;
		}
	}

	private final Response.Listener<MaintenanceInfo> maintenanceInfoListener = new Response.Listener<MaintenanceInfo>()
	{
		@Override
		public void onResponse(MaintenanceInfo maintenanceInfo)
		{
			// The dialog body is the two headline fields joined by a newline.
			String info = maintenanceInfo.h1 + "\n" + maintenanceInfo.h2;
			dialogHelper.showGenericError(R.string.problemLoadingPageMessage, info,
										  14, genericErrorCanGoToDownloads);
		}
	};
	/**
	 * If the maintenance request fails, the generic dialog is shown instead.
	 */
	private final Response.ErrorListener errorListener = e -> showGenericError(genericErrorCanGoToDownloads);

	private void checkMaintenanceAndShowGenericError(boolean goToDownloads)
	{
		genericErrorCanGoToDownloads = goToDownloads;
		requestQueue.add(maintenanceRequestFactory.createRequest(maintenanceUrl, maintenanceInfoListener, errorListener));
	}

	private void showGenericError(boolean goToDownloads)
	{
		dialogHelper.showGenericError(
				R.string.problemLoadingPageMessage, context.getString(R.string.problemLoadingPageDetail), 14, goToDownloads);
	}

	@Override
	public boolean handleAlertDialogResult(int requestCode, int resultCode, boolean cancelled)
	{
		boolean handled = false;
		// Only the error dialog's request code with result 9 is consumed, opening system settings;
		// anything else returns false for the caller to handle.
		if (requestCode == RequestCodes.ERROR_REQUEST_CODE && resultCode == 9)
		{
			goToSettings();
			handled = true;
		}
		return handled;
	}

	@Override
	public void cancelAll()
	{
		requestQueue.cancelAll(maintenanceInfoListener);
	}

	private void goToSettings()
	{
		Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		// NEW_TASK lets the stored context, which need not be an activity, start the settings
		// screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private ErrorVO getError(final int errorCode) {
		// getMessageId runs twice with the same code, once for the id and once for the resolved
		// text.
		return ErrorVO.Builder.anErrorVO()
				.errorCode(errorCode)
				.locationCode(locationCode)
				.messageId(getMessageId(errorCode))
				.message(context.getString(getMessageId(errorCode)))
				.build();
	}

	private int getMessageId(int errorCode)
	{
		// Several codes share strings. Codes with no case, such as 28 or 30, fall to the fatal
		// message even though their popups are dedicated.
		switch (errorCode)
		{
			case 20:
				return R.string.errorPending;
			case 21:
				return R.string.errorPendingTc;
			case 22:
				return R.string.errorPendingPayment;
			case 23:
				return R.string.errorPendingTransactPin;
			case 24:
				return R.string.errorPendingAdultPin;
			case 25:
				return R.string.errorEndpoint;
			case 26:
				return R.string.errorInvalidStbTitle;
			case 27:
				return R.string.errorInvalidStb;
			case 14:
			case 13:
				return R.string.errorServer;
			case 10:
				return R.string.errorNetwork;
			case 11:
				return R.string.errorNetwork;
			case 12:
				return R.string.errorAuthentication;
			case 15:
				return R.string.errorServer;
			case 16:
				return R.string.errorServer;
			case 17:
				return R.string.errorNetwork;
			case 18:
				return R.string.genericErrorFatal;
			case 19:
			default:
				return R.string.genericErrorFatal;
		}
	}

	private boolean hasCachedNavigation()
	{
		String navigationUrl = urlProvider.menuUrl();
		// Counts as cached only when the menu URL is non-null and present in the Volley cache.
		return navigationUrl != null && cache.contains(navigationUrl);
	}
}
