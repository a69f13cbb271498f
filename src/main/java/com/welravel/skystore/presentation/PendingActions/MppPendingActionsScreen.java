package com.welravel.skystore.presentation.PendingActions;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.core.view.widget.Toolbar;
import com.welravel.skystore.models.CreditCardDto;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;
import com.welravel.skystore.presentation.module.controller.PendingAnalyticsModule;

import java.util.ArrayList;

public class MppPendingActionsScreen extends ScreenController<CTAHandler.Dispatcher> {

    public static final String MPP = "mpp";

    private static final String MPP_DTO_KEY = "MppPendingActionsScreen.MppDto";

    public static final Creator<MppPendingActionsScreen> CREATOR = MppPendingActionsScreen::new;

    private CreditCardDto mCreditCardDto;

    private WebView webView;
    private View spinner;
    /**
     * Set only by showWebViewLoadError and never cleared in this class. Once true, it stops every
     * later page finish from tracking or revealing the WebView.
     */
    private boolean loadError;

    private MppPendingActionsScreen(Bundle bundle) {
        mCreditCardDto = bundle.getParcelable(MPP_DTO_KEY);
    }

    public MppPendingActionsScreen(CreditCardDto mCreditCardDto) {
        this.mCreditCardDto = mCreditCardDto;
    }

    @Override
    public void saveScreenState(Bundle bundle) {
        bundle.putParcelable(MPP_DTO_KEY, mCreditCardDto);
    }

    @Override
    public void onShow(PageController pageController) {
        pageController.setContentView(R.layout.pending_actions_webview);

        webView = (WebView) pageController.findViewById(R.id.web_view);
        spinner = pageController.findViewById(R.id.spinner);
        spinner.setVisibility(View.VISIBLE);

        initializeToolbar(pageController);
        // The toolbar and client are installed before loadUrl, so the first page's callbacks
        // already go to this client.
        initializeWebView(pageController);

        // Requires a DTO whose content carries an href, since both getters are called without
        // checks.
        webView.loadUrl(mCreditCardDto.getContent().getHRef());
    }

    private void initializeToolbar(PageController pageController) {
        View include = pageController.findViewById(R.id.toolbar_include);
        Toolbar toolbar = (Toolbar) include.findViewById(R.id.toolbar);
        include.setBackgroundDrawable(pageController.getResources().getDrawable(R.drawable.top_bar_color));
        toolbar.setupPendingActionsToolbar();
        toolbar.setToolbarClickListener(toolbarActionItem -> {
            switch (toolbarActionItem) {
                case CLOSE:
                    if (webView != null) {
                        webView.stopLoading();
                        webView.setWebViewClient(null);
                        webView.destroy();
                        webView = null;
                    }
                    ctaDispatcher.fireOnCancelOrBackPressed();
                    break;
                default:
                    break;
            }
        });
    }

    private void initializeWebView(final PageController pageController) {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base implementation cancels the load. The screen then hides the WebView,
                // reports the problem and sets loadError.
                super.onReceivedSslError(webView, handler, error);
                showWebViewLoadError();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                spinner.setVisibility(View.GONE);
                // spinner is gone but load failed message was already shown
                if (loadError) {
                    return;
                }

                String pageName = "mpp";

                if (url.startsWith("skystore://mpp")) {
                    pageName = "pinSetup";
                } else if (!url.contains("mpp")) {
                    pageName = "skyid";
                }

                PendingAnalyticsModule.pendingActionsAnalytics().analyticsSuccessMppCall(pageName, url);

                // Shown first, then hidden again for the success URL, so the app-scheme page is
                // never left visible while the success event fires.
                webView.setVisibility(View.VISIBLE);
                if (url.startsWith("skystore://mpp")) {
                    webView.setVisibility(View.INVISIBLE);
                    ctaDispatcher.fireOnMppSetWithSuccess();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the navigation, so the WebView never tries to load the
                // custom scheme. Every other URL loads normally.
                if (url.startsWith("skystore://mpp")) {
                    ctaDispatcher.fireOnMppSetWithSuccess();
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                spinner.setVisibility(View.GONE);
                if (!failingUrl.contains("skystore://")) {
                    showWebViewLoadError();
                } else if (errorCode != ERROR_UNSUPPORTED_SCHEME) {
                    // The analytics message is set before its text is read for the dialog, keeping
                    // the tracked error and the shown message paired.
                    AnalyticsForErrorMessage.SIGN_IN_ERROR_NETWORK_PROTOCOL.setAnalyticsMessageForErrors();
                    displayErrorMessage(pageController, AnalyticsForErrorMessage.SIGN_IN_ERROR_NETWORK_PROTOCOL.getMessage());
                    ctaDispatcher.fireOnProblemsInflateWebView();
                } else {
                    ctaDispatcher.fireIgnoredPendingAction();
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Hides the WebView and notifies the dispatcher, then sets loadError. The following
     * onPageFinished then only hides the spinner and returns.
     */
    public void showWebViewLoadError() {
        webView.setVisibility(View.INVISIBLE);
        ctaDispatcher.fireOnProblemsInflateWebView();
        loadError = true;
    }

    /**
     * Opens the generic error dialog with a single primary OK button carrying result code 35,
     * started for result under request code 1042.
     */
    public void displayErrorMessage(PageController pageController, String errorMessage) {
        ArrayList<DialogButtonVO> dialogButtonViewObjectList = new ArrayList<>();
        dialogButtonViewObjectList.add(DialogButtonVO.Builder.aDialogButtonVO()
                .isPrimary(true)
                .resultCode(35)
                .label(pageController.getString(R.string.txtOk))
                .build()
        );
        pageController.startActivityForResult(NavigationController.getSkyGenericDialogIntent(pageController,
                        pageController.getString(R.string.signInErrorHeader), errorMessage, AlertType.ERROR, dialogButtonViewObjectList, 0),
                1042
        );
    }
}
