/*
 * Settings screen for the adult PIN and the transaction PIN, with the view handled by a
 * PinManagementIndicator. loadContent shows progress and asks the dispatcher for the current PIN
 * states, which return through onResponse or onDispatchError. When the indicator reports a change
 * request, the requested state is stored and a child activity is started for a result.
 * onActivityResult maps the result code to success or failure: success commits the indicator's
 * pending value and shows a toast, failure restores the previous value. The requested states are
 * written to the saved instance state so they survive recreation while the child activity is open.
 */
package com.welravel.skystore.presentation.settings.settingsFragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.RequestCodes;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.controller.error.ErrorHandler;
import com.welravel.skystore.core.controller.fragment.BaseFragment;
import com.welravel.skystore.core.controller.listener.AlertDialogResultListener;
import com.welravel.skystore.core.controller.listener.OnAdultPinSetListener;
import com.welravel.skystore.core.controller.listener.OnContentLoadErrorListener;
import com.welravel.skystore.core.controller.listener.OnMyAccountEventListener;
import com.welravel.skystore.core.controller.task.AdultPinSyncTask;
import com.welravel.skystore.core.model.dispatcher.PinManagementDispatcher;
import com.welravel.skystore.core.model.dispatcher.listener.PinManagementDispatcherListener;
import com.welravel.skystore.core.model.vo.client.ParentalPinStateVO;
import com.welravel.skystore.core.model.vo.client.TransactPinInfoVO;
import com.welravel.skystore.core.model.vo.client.TransactPinStateVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.controller.ErrorHandlerModule;
import com.welravel.skystore.core.module.controller.ToasterModule;
import com.welravel.skystore.core.module.model.dispatcher.DispatcherModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.view.indicator.IndicatorModule;
import com.welravel.skystore.core.view.Toaster;
import com.welravel.skystore.core.view.indicator.PinManagementIndicator;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.ThreadUtils;

/**
 * A UI element that manages access to Adult PIN code view
 * and Transaction PIN View
 */
@Deprecated
public class PinManagementFragment extends BaseFragment
        implements OnMyAccountEventListener, OnAdultPinSetListener, AlertDialogResultListener,
        OnContentLoadErrorListener, PinManagementDispatcherListener
{

    /**
     * Result codes compared in onActivityResult. A code that matches none of these three leaves
     * the indicator unchanged.
     */
    private static final int RESULT_CODE_SUCCESS = 163;
    private static final int RESULT_CODE_FAILED = 125;
    private static final int RESULT_CODE_CANCEL = 0;
    /**
     * Extra string passed to NavigationController together with the requested state when building
     * each child activity intent.
     */
    private static final String ADULT_PIN_SET = "adultPinSet";
    private static final String TRANSACT_PIN_SET = "transactPinSet";
    /**
     * Bundle keys used in pairs by onSaveInstanceState and by the restore step in onCreateView.
     */
    private static final String SAVED_STATE_REQUEST_PARENTAL_PIN = "savedStateRequestedParentalPinStateVO";
    private static final String SAVED_STATE_REQUEST_TRANSACT_PIN = "savedStateRequestedTransactPinState";

    private final PinManagementIndicator indicator;
    private final PinManagementDispatcher dispatcher;
    private final ErrorHandler errorHandler;
    private final Toaster toaster;
    /**
     * Pending change requests. They are set before a child activity starts and read again when its
     * result comes back, possibly after the fragment has been recreated.
     */
    private ParentalPinStateVO requestedParentalPinStateVO;
    private TransactPinStateVO requestedTransactPinStateVO;

    public PinManagementFragment()
    {
        // Android recreates fragments through this no-arg constructor, so dependencies come from
        // the module lookups; the second constructor lets them be passed in directly.
        this(
                IndicatorModule.myAccountIndicator(),
                DispatcherModule.pinManagementDispatcher(),
                ErrorHandlerModule.errorHandler(59),
                ToasterModule.skyToaster());
    }

    public PinManagementFragment(PinManagementIndicator indicator,
                                 PinManagementDispatcher dispatcher,
                                 ErrorHandler errorHandler, Toaster skyToaster){

        this.indicator = indicator;
        this.dispatcher = dispatcher;
        this.errorHandler = errorHandler;
        this.toaster = skyToaster;
    }

    public static Fragment newInstance()
    {
        return new PinManagementFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.fragment_pin_management, container, false);

        // The indicator gets this fragment for both listener parameters, so its events come back
        // to the callbacks below.
        indicator.initialize(rootView, this, this);

        // A fresh load runs every time the view is created, including after recreation, so the
        // indicator always starts from server state.
        loadContent();

        // Restoring after loadContent is enough, because these fields are only read when a child
        // activity result arrives.
        if (savedInstanceState != null){
            requestedTransactPinStateVO = savedInstanceState.getParcelable(SAVED_STATE_REQUEST_TRANSACT_PIN);
            requestedParentalPinStateVO = savedInstanceState.getParcelable(SAVED_STATE_REQUEST_PARENTAL_PIN);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Either value may be null when no change has been requested yet.
        outState.putParcelable(SAVED_STATE_REQUEST_TRANSACT_PIN, requestedTransactPinStateVO);
        outState.putParcelable(SAVED_STATE_REQUEST_PARENTAL_PIN, requestedParentalPinStateVO);
    }

    @Override
    public void onDestroyView()
    {
        // Stops pending dispatches and error handling so that no callback reaches the indicator
        // after its view is gone.
        dispatcher.cancelAll();
        errorHandler.cancelAll();
        super.onDestroyView();
    }

    @Override
    public void onAlertDialogResult(int resultCode, int requestCode, boolean cancelled, Bundle data)
    {
        // Only the result code, request code and cancelled flag are forwarded.
        errorHandler.handleAlertDialogResult(resultCode, requestCode, cancelled);
    }


    @Override
    public void loadContent()
    {
        // Progress shows first; the dispatcher replies through onResponse or onDispatchError on
        // this fragment.
        indicator.showProgress();
        dispatcher.dispatch(this);
    }

    @Override
    public void goToDownloads()
    {
        startActivity(BrowseActivity.getBrowseIntent(getActivityOverride(), ContentType.MyDownloads));
    }

    @Override
    public void onResponse(TransactPinInfoVO pinInfoVO, ParentalPinStateVO parentalPinStateVO)
    {
        indicator.setState(pinInfoVO, parentalPinStateVO);
    }

    @Override
    public void onDispatchError(VolleyError error, Request<?> request)
    {
        // Both pending values are rolled back on any error, because the failed dispatch may belong
        // to either change.
        indicator.restorePreviousRating();
        indicator.restorePreviousTransactPin();

        // NoConnectionError gets the offline message; every other VolleyError gets the general
        // one.
        if (error instanceof NoConnectionError)
        {
            indicator.showOfflineError();
        }
        else
        {
            indicator.showGeneralError();
        }
    }

    @Override
    public void onTransactPinChangeRequested(TransactPinStateVO transactPinStateVO)
    {
        // Stored before the child activity starts, so that onTransactPinSetSuccess can pick a
        // toast from its state.
        requestedTransactPinStateVO = transactPinStateVO;
        showTransactPinFragment();
    }


    @Override
    public void onAdultPinChangeRequested(ParentalPinStateVO parentalPinStateVO)
    {
        requestedParentalPinStateVO = parentalPinStateVO;
        showAdultPinFragment();
    }

    private void showAdultPinFragment()
    {
        NavigationController.getInstance();
        // The result comes back to onActivityResult under ADULT_PIN_SET_REQUEST.
        Intent controller = NavigationController.getAdultPinSetController(getActivity(), requestedParentalPinStateVO, ADULT_PIN_SET);
        startActivityForResult(controller, RequestCodes.ADULT_PIN_SET_REQUEST);
    }


    private void showTransactPinFragment()
    {
        NavigationController.getInstance();
        // The result comes back to onActivityResult under TRANSACT_PIN_VALIDATE.
        Intent controller = NavigationController.getTransactPinPageControllerSet(getActivity(), requestedTransactPinStateVO, TRANSACT_PIN_SET);
        startActivityForResult(controller, RequestCodes.TRANSACT_PIN_VALIDATE);
    }

    @Override
    public void onAdultPinSetSuccess()
    {
        // Commits the rating on success even when no requested state is stored; only the
        // preference write and the toast need it.
        indicator.acceptNewRating();
        
        if (requestedParentalPinStateVO != null)
        {
            String newRating = requestedParentalPinStateVO.getRateLimitId();

            SkyPreferences settings = SkyPreferencesModule.skyPreferences();

            // The new rate limit id is kept in preferences under "verificationRateLimit".
            settings.addOrUpdateString("verificationRateLimit", newRating);
        }
        // The sync task is started on every success, whether or not a requested state is present.
        ThreadUtils.parallelExecute(AdultPinSyncTask.class);

        if (requestedParentalPinStateVO != null)
        {
            // Update shows the PIN-changed toast; Confirm and New both show the rating-changed
            // toast.
            switch (requestedParentalPinStateVO.getState())
            {
                case Update:
                    toaster.toastSuccessMessage(R.string.parentalPinChangedToast);
                    break;
                case Confirm:
                case New:
                    toaster.toastSuccessMessage(R.string.parentalRatingChangedToast);
                    break;
            }
        }
    }

    @Override
    public void onAdultPinFailure()
    {
        indicator.restorePreviousRating();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 1030: transaction PIN request, 1031: adult PIN request
        if (requestCode == RequestCodes.TRANSACT_PIN_VALIDATE)
        {
            // A failed result and a cancel are handled alike, both rolling back the pending
            // transaction PIN.
            if (resultCode == RESULT_CODE_FAILED || resultCode == RESULT_CODE_CANCEL)
            {
                onTransactPinFailure();
            }
            else if (resultCode == RESULT_CODE_SUCCESS)
            {
                onTransactPinSetSuccess();
            }
        }
        else if (requestCode == RequestCodes.ADULT_PIN_SET_REQUEST)
        {
            // A failed result and a cancel are handled alike, both restoring the previous rating.
            if (resultCode == RESULT_CODE_FAILED || resultCode == RESULT_CODE_CANCEL)
            {
                onAdultPinFailure();
            }
            else if (resultCode == RESULT_CODE_SUCCESS)
            {
                onAdultPinSetSuccess();
            }
        }
    }

    public void onTransactPinSetSuccess()
    {
        // Needs requestedTransactPinStateVO to have been set by onTransactPinChangeRequested or
        // restored from saved state before a success result arrives.
        indicator.acceptNewTransactPin();

        // Update and New show success toasts; Confirm uses the plain toastMessage call instead of
        // toastSuccessMessage.
        switch (requestedTransactPinStateVO.getState())
        {
            case Update:
                toaster.toastSuccessMessage(R.string.paymentPinChangedToast);
                break;
            case Confirm:
                toaster.toastMessage(R.string.paymentPinOffToast);
                break;
            case New:
                toaster.toastSuccessMessage(R.string.paymentPinOnToast);
                break;
        }
    }

    public void onTransactPinFailure()
    {
        indicator.restorePreviousTransactPin();
    }
}
