/*
 * Shows a loading spinner during a transaction, with an optional info message toggled by a flag
 * fixed at construction. saveScreenState and the private Bundle constructor store and restore the
 * asset and that flag under matching keys, so CREATOR can rebuild the screen.
 */
package com.welravel.skystore.presentation.transact;

import android.os.Bundle;
import android.view.View;

import com.welravel.skystore.core.R;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;

class SpinnerScreen extends TransactScreenBase {

	public static final ScreenController.Creator<SpinnerScreen> CREATOR = new ScreenController.Creator<SpinnerScreen>() {
		@Override
		public SpinnerScreen create(Bundle openingBundle) {
			return new SpinnerScreen(openingBundle);
		}
	};

	private final boolean displayMessage;

	private static final String ASSET_DETAILS_KEY = "SpinnerScreen.AssetDetails";
	private static final String DISPLAY_MESSAGE_KEY = "SpinnerScreen.DisplayMessage";

	public SpinnerScreen(
			AssetDetailModel assetDetails,
			boolean displayMessage) {
		super(assetDetails);
		this.displayMessage = displayMessage;
	}

	@Override
	protected int getScreenLayoutId() {
		return R.layout.spinner_screen;
	}

	@Override
	public void onShow(PageController pageController) {
		super.onShow(pageController);
		// GONE rather than INVISIBLE, so the hidden message takes no space.
		pageController.findViewById(R.id.spinner_optional_info).setVisibility(displayMessage ? View.VISIBLE : View.GONE);
	}

	@Override
	public void saveScreenState(Bundle bundle) {
		bundle.putParcelable(ASSET_DETAILS_KEY, assetDetails);
		bundle.putBoolean(DISPLAY_MESSAGE_KEY, displayMessage);
	}

	private SpinnerScreen(Bundle bundle) {
		super((AssetDetailModel) bundle.getParcelable(ASSET_DETAILS_KEY));
		// A missing key reads as false, so the message stays hidden.
		displayMessage = bundle.getBoolean(DISPLAY_MESSAGE_KEY);
	}
}
