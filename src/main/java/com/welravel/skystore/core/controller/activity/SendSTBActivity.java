/*
 * Runs the send-to-box flow. It fetches household addresses from an endpoint passed in the
 * launching intent, lets the user pick one when there are several, and dispatches a send to that
 * address's send-to-all URL. Results return through the dispatcher listener callbacks, which work
 * because onCreate initializes the dispatcher with this activity. The chosen address and a
 * completion flag survive recreation, so onResume restarts at the right step. onPause cancels
 * dispatcher and error-handler work, so every resume reissues what is still pending. Dialog
 * results then finish the activity with a result, retry the fetch, or cancel.
 */
package com.welravel.skystore.core.controller.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.ErrorMessageType;
import com.welravel.skystore.core.controller.error.ErrorHandler;
import com.welravel.skystore.core.controller.fragment.AlertDialogFragment;
import com.welravel.skystore.core.controller.fragment.SendSTBChooseAddressFragment;
import com.welravel.skystore.core.controller.listener.AlertDialogResultListener;
import com.welravel.skystore.core.controller.listener.STBChoiceListener;
import com.welravel.skystore.core.model.dispatcher.UserSTBDispatcher;
import com.welravel.skystore.core.model.dispatcher.listener.UserSTBDispatcherListener;
import com.welravel.skystore.core.model.vo.client.AddressVO;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.module.controller.ErrorHandlerModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage;
import com.welravel.skystore.core.module.model.dispatcher.DispatcherModule;
import com.welravel.skystore.core.util.LocalizationLabels;
import com.welravel.skystore.core.util.SkyLocalization;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.player.module.ApplicationModule;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

public class SendSTBActivity extends BaseActivity implements UserSTBDispatcherListener, STBChoiceListener, View.OnClickListener, AlertDialogResultListener
{
	/**
	 * Intent extra key that getSendSTBIntent writes and loadHouseholds reads back, so the endpoint
	 * lives only in the launching intent.
	 */
	private static final String PARAM_HOUSEHOLD_LIST_ENDPOINT = "householdEndpoint";

	/**
	 * Bundle keys written in onSaveInstanceState and read in onCreate when saved state is present.
	 */
	private static final String SAVED_STATE_SELECTED_ADDRESS = "savedStateSelectedAddress";
	private static final String SAVED_STATE_SENDING_COMPLETE = "savedSateSendingComplete";

	/**
	 * Tag given to the success dialog when shown; onResume looks it up to learn whether the
	 * fragment manager already restored the dialog.
	 */
	private static final String TAG_SENT_DIALOG = "tagSentDialog";

	private final UserSTBDispatcher userSTBDispatcher;
	private final ErrorHandler errorHandler;

	/**
	 * Address of the last requested send; onDispatchFinished reads its box count, so it must be
	 * set before a send completes.
	 */
	private AddressVO selectedAddress;
	private boolean stbSendingComplete;
	/**
	 * Set only when onCreate gets saved state and cleared at the end of every onResume, so it
	 * marks the first resume after recreation.
	 */
	private boolean recreated;
	/**
	 * Result of the last accepted household fetch, indexed by selected(position); after recreation
	 * it stays null until a fetch succeeds, which is why onResume resumes from selectedAddress
	 * instead.
	 */
	private List<AddressVO> stbAddresses;

	private View progressBar;

	public SendSTBActivity()
	{
		// Constructor used by the platform, taking both collaborators from the modules; the
		// two-argument form lets them be passed in directly.
		this(DispatcherModule.userSTBDispatcher(), ErrorHandlerModule.errorHandler(72));
	}

	public SendSTBActivity(UserSTBDispatcher userSTBDispatcher, ErrorHandler errorHandler)
	{
		this.userSTBDispatcher = userSTBDispatcher;
		this.errorHandler = errorHandler;

		// A non-zero message id here wins over the shared handler's own choice of connection-error
		// text, and false is passed as the go-to-downloads flag to its popups.
		this.errorHandler.configurePopup(R.string.connectionErrorSendStb, false);
	}

	public static Intent getSendSTBIntent(Context context, String householdEndpoint)
	{
		Intent sendSTBIntent = new Intent(context, SendSTBActivity.class);
		sendSTBIntent.putExtra(PARAM_HOUSEHOLD_LIST_ENDPOINT, householdEndpoint);
		return sendSTBIntent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Binds the error handler to this activity so its popups have a host before any
		// handleError call.
		errorHandler.initialize(this, ErrorMessageType.Popup);
		setContentView(R.layout.activity_send_stb);

		progressBar = findViewById(R.id.prg_stb);
		userSTBDispatcher.initialize(this);

		if (savedInstanceState != null)
		{
			recreated = true;
			selectedAddress = savedInstanceState.getParcelable(SAVED_STATE_SELECTED_ADDRESS);
			stbSendingComplete = savedInstanceState.getBoolean(SAVED_STATE_SENDING_COMPLETE);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// After recreation the sent dialog is shown again through onDispatchFinished, unless the
		// fragment manager has already restored it. A plain pause and resume after completion
		// does nothing, so the dialog is not stacked twice.
		if (stbSendingComplete && recreated)
		{
			if (getFragmentManager().findFragmentByTag(TAG_SENT_DIALOG) == null)
			{
				onDispatchFinished();
			}
		}
		else if (!stbSendingComplete)
		{
			// Not yet sent: repeat the send for an address chosen earlier, otherwise start over
			// from the household fetch.
			if (selectedAddress != null)
			{
				selectAddress(selectedAddress);
			}
			else
			{
				loadHouseholds();
			}
		}
		recreated = false;
	}

	@Override
	protected void onPause()
	{
		// Stops in-flight requests so their callbacks do not arrive while paused; onResume issues
		// them again.
		userSTBDispatcher.cancelAll();
		errorHandler.cancelAll();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putParcelable(SAVED_STATE_SELECTED_ADDRESS, selectedAddress);
		outState.putBoolean(SAVED_STATE_SENDING_COMPLETE, stbSendingComplete);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDispatchError(VolleyError error, Request<?> request)
	{
		errorHandler.handleError(error);
		// Hides the spinner after the handler has shown its message.
		setProgressVisibility(View.GONE);
	}

	@Override
	public void onHouseholdsFetched(List<AddressVO> addresses)
	{
		if (addresses == null || addresses.size() == 0)
		{
			// Code 29 covers both a null and an empty list, shown as a popup with no further step.
			errorHandler.handleError(29, ErrorMessageType.Popup);
			return;
		}

		// at least one address must allow sending to its boxes
		boolean containsValidAddress = false;
		for (AddressVO address : addresses)
		{
			if (address.getSendToAllStbsUrl() != null)
			{
				containsValidAddress = true;
				break;
			}
		}

		if (!containsValidAddress)
		{
			errorHandler.handleError(28, ErrorMessageType.Popup);
			AnalyticsForErrorMessage.ERROR_INVALID_STB_FOR_ACCOUNT.setAnalyticsMessageForErrors();
			return;
		}

		// Stored before branching because both the chooser fragment (through selected or
		// cancelled) and the direct selected(0) index into it. For example, one address goes
		// straight to selected(0), while three show the chooser.
		stbAddresses = addresses;
		if (addresses.size() > 1)
		{
			Fragment sendStbChooseAddressFragment = SendSTBChooseAddressFragment.newInstance(addresses);
			getFragmentManager().beginTransaction()
					.replace(R.id.send_stb_placeholder, sendStbChooseAddressFragment).commit();
			setProgressVisibility(View.GONE);
		}
		else
		{
			selected(0);
		}
	}

	@Override
	public void onDispatchFinished()
	{
		setProgressVisibility(View.GONE);
		// The box-count text is a plural argument sized by the selected address's box list. For
		// example, three boxes picks the plural form for 3.
		String locString = ((SkyResources) ApplicationModule.resources()).getLocalizedString(R.string.stb,
				SkyLocalization.pluralArg(R.string.stbPlural, selectedAddress.getSTBs().size()),
				new LocalizationLabels.Argument[0]);
		getDialog(locString, 0).show(getFragmentManager(), TAG_SENT_DIALOG);
		// Set after showing the dialog, so a later save records completion and a recreation
		// reshows the dialog instead of sending again.
		stbSendingComplete = true;
	}

	private DialogFragment getDialog(String message, int requestCode)
	{
		// Info dialog with one primary OK button whose result code is RESULT_OK, which
		// onAlertDialogResult turns into finishing with that result.
		return AlertDialogFragment.newInstance(
				-1, AlertType.INFO, getString(R.string.sendToStb), message, 0, false, requestCode, false, false, Optional.absent(),
				DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true).resultCode(Activity.RESULT_OK).label(getString(R.string.txtOk)).build());
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_retry)
		{
			loadHouseholds();
		}
	}

	private void loadHouseholds()
	{
		setProgressVisibility(View.VISIBLE);
		String endpoint = getIntent().getStringExtra(PARAM_HOUSEHOLD_LIST_ENDPOINT);
		userSTBDispatcher.dispatchHouseholds(endpoint);
	}

	@Override
	public void onAlertDialogResult(int requestCode, int resultCode, boolean cancelled, Bundle args)
	{
		// RESULT_OK finishes successfully. Result 14, the value the shared handler passes to its
		// generic error dialogs, reloads households. Any other result cancels the activity.
		if (resultCode == Activity.RESULT_OK)
		{
			setResult(Activity.RESULT_OK);
			finish();

		}
		else if (resultCode == 14)
		{
			loadHouseholds();

		}
		else
		{
			cancelled();
		}
	}

	@Override
	public void selected(int position)
	{
		// Shows progress before dispatching. onResume calls selectAddress directly, so it skips
		// this step.
		setProgressVisibility(View.VISIBLE);

		selectAddress(stbAddresses.get(position));
	}

	private void selectAddress(AddressVO address)
	{
		selectedAddress = address;

		// An address without a send URL can still be picked from a multi-address list, because the
		// fetch check only needs one valid address. Such a pick logs analytics and shows code 27
		// instead of sending.
		if (address.getSendToAllStbsUrl() != null)
		{
			userSTBDispatcher.dispatchSendToSTB(address.getSendToAllStbsUrl());
		}
		else
		{
			AnalyticsForErrorMessage.ERROR_INVALID_STB.setAnalyticsMessageForErrors();
			errorHandler.handleError(27, ErrorMessageType.Popup);
		}
	}

	@Override
	public void cancelled()
	{
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	public void setProgressVisibility(int visibility)
	{
		progressBar.setVisibility(visibility);
	}

	/**
	 * Only hides the progress bar.
	 */
	public void showError()
	{
		setProgressVisibility(View.GONE);
	}
}
