/*
 * First step of the address lookup. It asks for a postcode, requires it to be non-empty after
 * trimming, and either sends it to the dispatcher as a search or hands off to manual entry. The
 * invalidPostCode flag, set by whoever creates the screen, shows a could-not-find message on
 * display and is the only state saved and restored. The keyboard is raised on show and lowered
 * before a search is sent.
 */
package com.welravel.skystore.presentation.address;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.controller.InputMethodManagerModule;
import com.welravel.skystore.core.view.widget.Toolbar;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;

class AddressSearchScreen extends ScreenController<CTAHandler.Dispatcher> {

    public static final Creator<AddressSearchScreen> CREATOR = AddressSearchScreen::new;

    private InputMethodManager inputMethodManager;
    /**
     * True when the screen should open with the could-not-find message; it survives recreation
     * through the "invalidPostCode" bundle key.
     */
    private boolean invalidPostCode;
    private EditText postCode;
    private TextView errorMsg;

    /**
     * The input method manager is fetched in both constructors because it is not part of the saved
     * state.
     */
    AddressSearchScreen(boolean invalidPostCode) {
        this.invalidPostCode = invalidPostCode;
        this.inputMethodManager = InputMethodManagerModule.inputMethodManager();
    }

    /**
     * Only emptiness is checked. The caller passes already-trimmed text, so all-whitespace input
     * fails: "  " trims to "" and is rejected.
     */
    private boolean inputIsValid(final String text) {
        return !text.isEmpty();
    }

    private void showErrorMessage(final PageController pageController, final String message) {
        errorMsg.setText(message);
        errorMsg.setVisibility(View.VISIBLE);
    }

    private void hideErrorMessage(final PageController pageController) {
        postCode.setBackgroundDrawable(ContextCompat.getDrawable(pageController, R.drawable.white_rounded_background));
        errorMsg.setVisibility(View.GONE);
    }

    /**
     * Focus is requested first so the soft keyboard attaches to the postcode field.
     */
    private void showKeyboard() {
        postCode.requestFocus();
        inputMethodManager.showSoftInput(postCode, 0);
    }

    /**
     * Uses whichever view holds focus to get the window token; with no focused view, nothing is
     * hidden.
     */
    private void hideKeyboard(final PageController pageController) {
        final View view = pageController.getCurrentFocus();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onShow(final PageController pageController) {
        pageController.setContentView(R.layout.address_address_search_screen);
        initializeToolbar(pageController);

        // These references must be set before showErrorMessage or the click handler uses them.
        postCode = (EditText) pageController.findViewById(R.id.edit_postcode);
        errorMsg = (TextView) pageController.findViewById(R.id.txt_error_message);

        if (invalidPostCode) {
            showErrorMessage(pageController, pageController.getResources().getString(R.string.addressErrorCannotFind));
        }

        final TextView txtTitle = (TextView) pageController.findViewById(R.id.txt_title);
        txtTitle.setText(R.string.addressPostcodeTitle);

        showKeyboard();

        final View btnFind = pageController.findViewById(R.id.btn_find_address);
        btnFind.setOnClickListener(view -> {
            // The trimmed text is what gets sent, so surrounding spaces never reach the search.
            final String text = postCode.getText().toString().trim();
            if (!inputIsValid(text)) {
                showErrorMessage(pageController, pageController.getResources().getString(R.string.addressPostcodeValidation));
                return;
            }

            hideKeyboard(pageController);
            ctaDispatcher.fireOnSearchAddress(text);
        });

        final View btnManual = pageController.findViewById(R.id.btn_manual_address);
        btnManual.setOnClickListener(view -> ctaDispatcher.fireOnManuallyInputAddress());
    }

    @Override
    public void saveScreenState(Bundle bundle) {
        bundle.putBoolean("invalidPostCode", invalidPostCode);
    }

    /**
     * Restores from the same "invalidPostCode" key written by saveScreenState.
     */
    private AddressSearchScreen(Bundle bundle) {
        this.invalidPostCode = bundle.getBoolean("invalidPostCode");
        this.inputMethodManager = InputMethodManagerModule.inputMethodManager();
    }

    private void initializeToolbar(final PageController pageController) {
        final View toolbarInclude = pageController.findViewById(R.id.toolbar_include);
        final Toolbar toolbar = toolbarInclude.findViewById(R.id.toolbar);

        toolbarInclude.setBackgroundDrawable(pageController.getResources().getDrawable(R.drawable.top_bar_color));
        toolbar.setupAddressToolbar();

        toolbar.setToolbarClickListener(actionItemName -> {
            switch(actionItemName){
                case CLOSE:
                    ctaDispatcher.fireOnClose();
                    break;
                default:
                    break;
            }
        });
    }

}
