/*
 * Runs a contact form with sender, subject and message fields, the sender prefilled from the
 * stored user email. The action bar's send button starts validation: an invalid address or empty
 * message opens an error dialog, an empty subject asks for confirmation, and otherwise the
 * dispatcher sends the email while a progress view shows and the fields are disabled. The
 * dispatcher answers through onResponse or onDispatchError, which open result dialogs.
 * onActivityResult then routes each dialog's result code to a resend, the browse screen, the first
 * settings level, or clearing the form. The window switches to resize mode for the keyboard while
 * the fragment lives and back to pan mode when it is destroyed.
 */
package com.welravel.skystore.presentation.settings.settingsFragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.BadUrlError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.ErrorMessageType;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.RequestCodes;
import com.welravel.skystore.core.controller.error.ErrorHandler;
import com.welravel.skystore.core.controller.fragment.BaseFragment;
import com.welravel.skystore.core.controller.listener.SettingsListener;
import com.welravel.skystore.core.model.checker.EmailChecker;
import com.welravel.skystore.core.model.dispatcher.EmailUsDispatcher;
import com.welravel.skystore.core.model.dispatcher.listener.EmailUsDispatcherListener;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.ErrorHandlerModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage;
import com.welravel.skystore.core.module.model.checker.EmailCheckerModule;
import com.welravel.skystore.core.module.model.dispatcher.DispatcherModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.util.AppVersionModule;
import com.welravel.skystore.core.module.util.ScreenSizeModule;
import com.welravel.skystore.core.util.AppVersion;
import com.welravel.skystore.core.util.KeyboardManager;
import com.welravel.skystore.core.util.ScreenSize;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.core.view.widget.SkyActionBar;
import com.welravel.skystore.player.module.ApplicationModule;
import com.welravel.skystore.presentation.settings.SettingsAnalyticsModule;
import com.welravel.skystore.support.preferences.SkyPreferences;

import java.util.ArrayList;

public class EmailUsFragment extends BaseFragment implements EmailUsDispatcherListener, SkyActionBar.OnSkyActionItemClickListener {

    private static final String PARAM_ACTION_BAR_TITLE = "paramActionBarTitle";

    private final EmailUsDispatcher dispatcher;
    private final SkyPreferences skyPreferences;
    private final ErrorHandler errorHandler;
    private final EmailChecker emailChecker;
    private TextView email;
    private TextView subject;
    private TextView message;
    private View progress;
    /**
     * Set in onAttach from the host activity and used only to go back to the first settings level.
     */
    private SettingsListener settingsListener;
    private final AppVersion appVersion;
    private final ScreenSize screenSize;

    public EmailUsFragment() {
        this(DispatcherModule.emailUsDispatcher(),
                SkyPreferencesModule.skyPreferences(),
                ErrorHandlerModule.errorHandler(73),
                EmailCheckerModule.androidEmailChecker(),
                AppVersionModule.appVersion(),
                ScreenSizeModule.screenSize());
    }

    /**
     * Takes every collaborator as a parameter; the no-argument constructor fills them from the
     * module defaults.
     */
    public EmailUsFragment(EmailUsDispatcher dispatcher,
                           SkyPreferences skyPreferences,
                           ErrorHandler errorHandler,
                           EmailChecker emailChecker,
                           AppVersion appVersion, ScreenSize screenSize) {
        this.dispatcher = dispatcher;
        this.skyPreferences = skyPreferences;
        this.errorHandler = errorHandler;
        this.emailChecker = emailChecker;
        this.appVersion = appVersion;
        this.screenSize = screenSize;
    }

    /**
     * The title stored here is read back in onResume, so the fragment needs these arguments to
     * display its action bar.
     */
    public static Fragment newInstance(String actionBarTitle) {
        android.app.Fragment fragment = new EmailUsFragment();

        Bundle bundle = new Bundle();
        bundle.putString(PARAM_ACTION_BAR_TITLE, actionBarTitle);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement SettingsListener, or this cast throws
        // ClassCastException.
        settingsListener = (SettingsListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resize mode shrinks the window above the keyboard so the message field stays visible;
        // onDestroy switches back to pan mode.
        getActivityOverride().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        View fragmentEmailUs = inflater.inflate(R.layout.fragment_email_us, container, false);
        SettingsAnalyticsModule.settingsAnalytics().fireAnalyticsEmailUsBegin();

        initialize(fragmentEmailUs, skyPreferences.getString("user_email", null));
        errorHandler.initialize(this, ErrorMessageType.Popup);
        errorHandler.configurePopup(R.string.genericANetworkConnectionIsRequired, false);

        return fragmentEmailUs;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the title from the arguments, so a fragment created without newInstance has none
        // to read here.
        getSkyActionBar().setActionBarState(ActionBarState.CONTACT_US, getArguments().getString(PARAM_ACTION_BAR_TITLE));
        getSkyActionBar().showSendUsEmailButton();
        getSkyActionBar().setOnSkyActionItemClickListener(this);
    }

    private void checkAndSendEmail() {
        // The keyboard is hidden before any dialog or send so it does not cover the result.
        KeyboardManager.hideKeyboard(getActivityOverride().getCurrentFocus());
        Resources r = getResources();
        // Checks run in order and only the first failure is reported. Example: a bad address with
        // an empty message shows only the invalid-email dialog.
        if (!emailChecker.isValidEmailAddress(getEmail())) {
            String header = r.getString(R.string.emailUsInvalidEmailHeader);
            String infoDialog = r.getString(R.string.invalidEmailAddress);
            dispatchDialogError(header, infoDialog);
            AnalyticsForErrorMessage.INVALID_EMAIL_ADDRESS.setAnalyticsMessageForErrors();
        } else if (getMessage().isEmpty()) {
            String header = r.getString(R.string.emailUsInvalidEmailHeader);
            String invalidMessage = r.getString(R.string.pleaseTypeMessageToSend);
            dispatchDialogError(header, invalidMessage);
            AnalyticsForErrorMessage.PLEASE_TYPE_MESSAGE_TO_SEND.setAnalyticsMessageForErrors();
        } else if (getSubject().isEmpty()) {
            ArrayList<DialogButtonVO> dialogButtons = new ArrayList<>();
            // The non-primary Send button returns 36 and the primary Cancel returns 2; in
            // onActivityResult, result 36 resends and 2 does nothing.
            dialogButtons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(false).resultCode(36).label(r.getString(R.string.emailDialogSend)).build());
            dialogButtons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true).resultCode(2).label(r.getString(R.string.cancel)).build());
            String header = r.getString(R.string.sendMessageWithNoSubject);
            String infoDialog = r.getString(R.string.emptyMessage);
            dispatchDialogInfo(header, infoDialog, dialogButtons, 1035);
            AnalyticsForErrorMessage.SEND_MESSAGE_WITH_NO_SUBJECT.setAnalyticsMessageForErrors();
        } else {
            sendEmail(getEmail(), getSubject(), getMessage());
        }
    }

    private void sendEmail(String email, String subject, String message) {
        showProgress();
        // The subject is never empty when sent: an empty one becomes the app version code, e.g.
        // version code 412 gives the subject "412".
        subject = (subject == null || subject.isEmpty()) ? String.valueOf(appVersion.getAppVersionCode()) : subject;
        // Progress stays visible and the fields stay disabled until the dispatcher calls
        // onResponse or onDispatchError.
        dispatcher.dispatch(this, email, subject, message);
    }

    private void dispatchDialogInfo(String header, String infoDialog, ArrayList<DialogButtonVO> dialogButtons, int responseCode) {
        Intent dialogIntent = NavigationController.getSkyGenericDialogIntent(getActivityOverride(), header, infoDialog, AlertType.INFO, dialogButtons, 1);
        startActivityForResult(dialogIntent, responseCode);
    }

    private void dispatchDialogError(String header, String errorDialog) {
        Intent dialogIntent = NavigationController.getSkyGenericDialogIntent(getActivityOverride(), header, errorDialog, AlertType.ERROR);
        // Plain error dialogs are started without a request code, so closing them brings no result
        // back.
        startActivity(dialogIntent);
    }

    private void dispatchDialogErrorWithResult(String header, String errorMessage) {
        String tryAgain = getResources().getString(R.string.errorRetry);
        Intent dialogIntent = NavigationController.getSkyGenericDialogIntent(getActivityOverride(), header, errorMessage, tryAgain, AlertType.ERROR);
        // The retry dialog returns through onActivityResult, where result 61 or 36 resends the
        // current field values.
        startActivityForResult(dialogIntent, RequestCodes.EMAIL_US_RETRY);
    }

    @Override
    public void onDestroyView() {
        // Pending send requests and error-handler work are cancelled before the view and its
        // fields go away.
        dispatcher.cancelAll();
        KeyboardManager.hideKeyboard(getActivityOverride().getCurrentFocus());
        errorHandler.cancelAll();
        // The action bar can be null by now, so the send button is only hidden when it exists.
        if (getSkyActionBar() != null) {
            getSkyActionBar().hideSendUsEmailButton();
        }
        super.onDestroyView();
    }

    // success callback
    @Override
    public void onResponse(String response, int statusCode) {
        hideProgress();
        Resources r = getResources();
        // Only status 202 counts as sent; any other success status, e.g. 200, falls to the
        // unknown-error retry dialog.
        if (statusCode == 202) {
            ArrayList<DialogButtonVO> dialogButtons = new ArrayList<>();
            // Back-to-settings (result 9) appears only in single-pane layouts and go-to-browse
            // (result 37) only when not acting as a player, so the dialog may get both, one or
            // neither of these buttons.
            if (this.isSinglePaneMode()) {
                String goBack = r.getString(R.string.goBackToSettings);
                dialogButtons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true).resultCode(9).label(goBack).build());
            }
            if (!NavigationController.getInstance().isActAsPlayer()) {
                String goToBrowse = r.getString(R.string.goToBrowseMoviesPhase3);
                dialogButtons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true).resultCode(37).label(goToBrowse).build());

            }

            // The confirmation includes the address that was entered in the form.
            dispatchDialogInfo(r.getString(R.string.yourEmailHasBeenSent), r.getString(R.string.weHaveSentACopyTo, getEmail()), dialogButtons, 1036);
        } else {
            String errorMessage = r.getString(R.string.emailErrorHeader);
            String emailErrorMessage = r.getString(R.string.emailErrorUnknownError);
            dispatchDialogErrorWithResult(errorMessage, emailErrorMessage);
        }
    }

    // error callback
    @Override
    public void onDispatchError(VolleyError volleyError, Request<?> request) {
        hideProgress();
        String header = MainAppModule.mainApp().getString(R.string.emailErrorHeader);
        // In Volley, NoConnectionError is a subclass of NetworkError, so both land in this branch.
        if (volleyError instanceof NoConnectionError || volleyError instanceof NetworkError) {
            AnalyticsForErrorMessage.EMAIL_ERROR_NETWORK_CONNECTION.setAnalyticsMessageForErrors();
            dispatchDialogErrorWithResult(header, AnalyticsForErrorMessage.EMAIL_ERROR_NETWORK_CONNECTION.getMessage());
        } else if (volleyError instanceof ServerError) {
            AnalyticsForErrorMessage.EMAIL_ERROR_API_MANAGED_ERROR.setAnalyticsMessageForErrors();
            dispatchDialogErrorWithResult(header, AnalyticsForErrorMessage.EMAIL_ERROR_API_MANAGED_ERROR.getMessage());
        } else if (volleyError instanceof TimeoutError) {
            AnalyticsForErrorMessage.EMAIL_ERROR_API_RESPONSE_TIMEOUT.setAnalyticsMessageForErrors();
            dispatchDialogErrorWithResult(header, AnalyticsForErrorMessage.EMAIL_ERROR_API_RESPONSE_TIMEOUT.getMessage());
        } else if (volleyError instanceof ParseError) {
            AnalyticsForErrorMessage.EMAIL_ERROR_API_MALFORMED_RESPONSE_DATA.setAnalyticsMessageForErrors();
            dispatchDialogErrorWithResult(header, AnalyticsForErrorMessage.EMAIL_ERROR_API_MALFORMED_RESPONSE_DATA.getMessage());
        } else if (volleyError instanceof BadUrlError) {
            AnalyticsForErrorMessage.EMAIL_ERROR_API_INVALID_ENDPOINT.setAnalyticsMessageForErrors();
            dispatchDialogErrorWithResult(header, AnalyticsForErrorMessage.EMAIL_ERROR_API_INVALID_ENDPOINT.getMessage());
        } else {
            // Any error type not matched above lands here.
            AnalyticsForErrorMessage.EMAIL_ERROR_MALFORMED_RESPONSE.setAnalyticsMessageForErrors();
            dispatchDialogErrorWithResult(header, AnalyticsForErrorMessage.EMAIL_ERROR_MALFORMED_RESPONSE.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The empty-subject dialog and the retry dialog share this path: 61 (retry) or 36 (send)
        // resends, and any other result, such as cancel's 2, leaves the form unchanged.
        if (requestCode == RequestCodes.EMPTY_EMAIL_SUBJECT_REQUEST_CODE || requestCode == RequestCodes.EMAIL_US_RETRY) {
            //User Tapped retry or send. Try again !
            if (resultCode == 61 || resultCode == 36) {
                sendEmail(getEmail(), getSubject(), getMessage());
            }
        } else if (requestCode == RequestCodes.EMAIL_SENT_REQUEST_CODE) {
            if (resultCode == 37) {
                startActivity(NavigationController.getBrowseIntent(getActivityOverride(), ContentType.Home));
                // Finishing the activity after opening browse keeps back navigation from returning
                // to the sent form.
                getActivityOverride().finish();
            } else if (resultCode == 9) {
                settingsListener.goToFirstLevel();
            } else {
               // Any other result from the sent dialog, including closing it without a button,
               // clears subject and message but keeps the sender address.
               clearFields();
            }
        }
    }

    @Override
    public void onActionItemClicked(SkyActionBar.ActionItem i) {
        switch (i) {
            case SEND_MESSAGE:
                checkAndSendEmail();
                break;
            case BACK:
                // Back is passed on to the outer action-item listener instead of being handled
                // here.
                getSkyActionItemClickListener().onActionItemClicked(SkyActionBar.ActionItem.BACK);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Restores pan mode so screens shown after this one do not inherit the resize mode set in
        // onCreateView.
        getActivityOverride().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onDestroy();
    }

    private boolean isSinglePaneMode() {
        // && binds tighter than ||, so phones are always single-pane, small tablets only in
        // portrait, and other sizes never.
        return screenSize == ScreenSize.PHONE || screenSize == ScreenSize.SMALL_TABLET && ApplicationModule.resources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private void initialize(View fragmentEmailUs,String accountNumber) {
        email = (TextView) fragmentEmailUs.findViewById(R.id.edit_from);
        subject = (TextView) fragmentEmailUs.findViewById(R.id.edit_subject);
        message = (TextView) fragmentEmailUs.findViewById(R.id.edit_message);
        progress = fragmentEmailUs.findViewById(R.id.prg_email);
        // The stored email passed in as accountNumber prefills the sender field.
        email.setText(accountNumber);
        progress.setVisibility(View.GONE);
    }

    private String getEmail() {
        return email.getText().toString();
    }

    private String getSubject() {
        return subject.getText().toString();
    }

    private String getMessage() {
        return message.getText().toString();
    }

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
        // Disabling the fields during a send keeps the text from changing before a retry reads it
        // again.
        setEnabled(false);
    }

    private void hideProgress() {
        progress.setVisibility(View.GONE);
        setEnabled(true);
    }

    private void setEnabled(boolean enabled) {
        email.setEnabled(enabled);
        message.setEnabled(enabled);
        subject.setEnabled(enabled);
    }

    /**
     * Clears only subject and message; the sender address stays for the next email.
     */
    public void clearFields() {
        subject.setText("");
        message.setText("");
    }
}
