/*
 * Shows the order confirmation after a transaction and picks one of four layouts from the selected
 * offer: rental for non-EST offers, or pre-order, early release or standard purchase for EST
 * offers. onShow first chooses the root box held in currentRootLayout, then runs one setup method.
 * That method fills the thank-you text, the play button and the info labels, and either the wallet
 * balance or the set-top-box panel through setupSTB. Click handlers only forward to ctaDispatcher
 * and read userOptions and the offer when the click happens. saveScreenState and the private
 * Bundle constructor form a pair under matching keys, so CREATOR can rebuild the screen.
 */
package com.welravel.skystore.presentation.transact;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.util.UserOptionUtils;
import com.welravel.skystore.core.view.widget.SkyButton;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.Availability;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.catalog.OfferType;
import com.welravel.skystore.models.user.details.PaymentAccounts;
import com.welravel.skystore.models.user.details.PaymentAccountsDto;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.entitlement.SendToStbSpecs;
import com.welravel.skystore.models.user.entitlement.UserOptionsDto;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;
import com.welravel.skystore.support.arrow.checks.Preconditions;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;

public class OrderConfirmationScreen extends TransactScreenBase {

	/**
	 * Rebuilds the screen from a Bundle written by saveScreenState, through the private
	 * constructor.
	 */
	public static final ScreenController.Creator<OrderConfirmationScreen> CREATOR = new ScreenController.Creator<OrderConfirmationScreen>() {
		@Override
		public OrderConfirmationScreen create(Bundle openingBundle) {
			return new OrderConfirmationScreen(openingBundle);
		}
	};

	/**
	 * Kept as an Optional; written to the Bundle as null when absent and wrapped again on restore.
	 */
	private final Optional<UserOptionsDto> userOptions;
	/**
	 * When present, the buy and rent paths show the wallet group; when absent, they show the
	 * set-top-box group instead (see setPaymentBuyAndRentLogic).
	 */
	private final Optional<PaymentAccountsDto> paymentAccountsInfo;
	private final OfferModel selectedOffer;
	/**
	 * Chosen in onShow. The setup methods and the play, find-out-more and library-label helpers
	 * search inside it, so it must be set before any of them runs.
	 */
	private ViewGroup currentRootLayout;

	/**
	 * These keys are shared by saveScreenState and the Bundle constructor; renaming one side
	 * without the other loses that value on restore.
	 */
	private static final String ASSET_DETAILS_KEY = "OrderConfirmationScreen.AssetDetails";
	private static final String USER_OPTIONS_KEY = "OrderConfirmationScreen.UserOptions";
	private static final String PAYMENT_ACCOUNTS_KEY = "OrderConfirmationScreen.PaymentAccounts";
	private static final String SELECTED_OFFER_KEY = "OrderConfirmationScreen.SelectedOffer";

	/**
	 * Rejects null Optionals and a null offer; an empty Optional is allowed.
	 */
	public OrderConfirmationScreen(
			AssetDetailModel assetDetails,
			Optional<UserOptionsDto> userOptions,
			Optional<PaymentAccountsDto> paymentAccountsInfo,
			OfferModel selectedOffer) {
		super(assetDetails);
		Preconditions.checkNotNull(userOptions);
		Preconditions.checkNotNull(paymentAccountsInfo);
		Preconditions.checkNotNull(selectedOffer);

		this.userOptions = userOptions;
		this.paymentAccountsInfo = paymentAccountsInfo;
		this.selectedOffer = selectedOffer;
	}

	@Override
	protected int getScreenLayoutId() {
		return R.layout.order_confirmation_screen;
	}

	@Override
	public void onShow(PageController pageController) {
		super.onShow(pageController);

		initializeConfirmationToolbar(pageController);

		currentRootLayout = (ViewGroup) pageController.findViewById(R.id.confirmation_data_box_early); //Default confirmation screen

		// Only EST offers branch on availability; every other offer type takes the rental path.
		// For EST, Regular is a purchase: it is an early release when the offer has physical
		// fulfilment not yet available for delivery, otherwise a standard buy.
		if (selectedOffer.getType() == OfferType.EST) {
			switch (selectedOffer.getAvailability()) {
			case Regular:
				if (isEarlyRelease()) {
					setupEarlyRelease(pageController);
				} else {
					setupStandardBuy(pageController);
				}
				break;
			case PreOrder:
				currentRootLayout = (ViewGroup) pageController.findViewById(R.id.confirmation_data_box_pre_order); //Pre-order confirmation screen
				setupPreOrder(pageController);
				break;
			}
		} else {
			setupStandardRent(pageController);
		}
	}

	@Override
	public void saveScreenState(Bundle bundle) {
		// Absent Optionals are written as null, so the restoring constructor can turn them back
		// into absent values.
		bundle.putParcelable(ASSET_DETAILS_KEY, assetDetails);
		bundle.putParcelable(USER_OPTIONS_KEY, userOptions.orNull());
		bundle.putParcelable(PAYMENT_ACCOUNTS_KEY, paymentAccountsInfo.orNull());
		bundle.putParcelable(SELECTED_OFFER_KEY, selectedOffer);
	}

	/**
	 * Skips the null checks of the public constructor; the values are whatever saveScreenState
	 * wrote.
	 */
	private OrderConfirmationScreen(Bundle bundle) {
		super((AssetDetailModel) bundle.getParcelable(ASSET_DETAILS_KEY));
		userOptions = Optional.fromNullable((UserOptionsDto) bundle.getParcelable(USER_OPTIONS_KEY));
		paymentAccountsInfo = Optional.fromNullable((PaymentAccountsDto) bundle.getParcelable(PAYMENT_ACCOUNTS_KEY));
		selectedOffer = (OfferModel) bundle.getParcelable(SELECTED_OFFER_KEY);
	}

	private void processExcludesSkyBoxesInfo(PageController pageController, String excludesSkyBoxesInfo) {
		// A null or empty text leaves the info view as the layout set it, rather than showing an
		// empty line.
		if (! Strings.isNullOrEmpty(excludesSkyBoxesInfo)) {
			TextView excludeSkyBoxesMessageView = (TextView) pageController.findViewById(R.id.confirmation_more_transact_info);
			excludeSkyBoxesMessageView.setText(excludesSkyBoxesInfo);
			excludeSkyBoxesMessageView.setVisibility(View.VISIBLE);
		}
	}

	private void setupStandardBuy(PageController pageController) {

		// In this path the visible box is the default one chosen in onShow.
		currentRootLayout.setVisibility(View.VISIBLE);
		setPlayButtonLabelType(pageController);

		// Purchase uses its own wallet group; setPaymentBuyAndRentLogic falls back to the shared
		// set-top-box group when no payment accounts are known.
		ViewGroup buyAndRentMppGroup = (ViewGroup) pageController.findViewById(R.id.buy_digital_wallet);
		setPaymentBuyAndRentLogic(pageController, buyAndRentMppGroup);

		TextView txtOrderConfirmationThanksMessage = (TextView) pageController.findViewById(R.id.txt_order_confirmation_thanks_message);
		// The message is the localised prefix, a space, then the title; for example, prefix P and
		// title T give "P T".
		String message = pageController.getResources().getString(R.string.confirmationThankYouMessagePurchase) + " " + assetDetails.getTitle();
		txtOrderConfirmationThanksMessage.setText(message);
		setDiscoverMoreClick(pageController);
		setFindOutMoreClick(pageController);
		setOfferTypeLabel(pageController);
		setTrackYourOrderClick(pageController);

		String excludesSkyBoxesInfo = pageController.getResources().getString(R.string.transactConfirmationInfoContentPurchase);
		processExcludesSkyBoxesInfo(pageController, excludesSkyBoxesInfo);
	}

	private void setupStandardRent(PageController pageController) {

		currentRootLayout.setVisibility(View.VISIBLE);

		// Rental uses its own wallet group but the same fallback as purchase.
		ViewGroup buyAndRentMppGroup = (ViewGroup) pageController.findViewById(R.id.rent_digital_wallet);
		setPaymentBuyAndRentLogic(pageController, buyAndRentMppGroup);
		setPlayButtonLabelType(pageController);

		TextView description = (TextView) currentRootLayout.findViewById(R.id.confirmation_data_box_standard_description_rent);
		// Formatting is nested. The device limit from the max_device_count preference fills
		// pdpTermsSuffix, and that result fills transactTermsRentConfirmation before the HTML is
		// parsed. For example, a limit of 5 is formatted into the suffix, which then sits inside
		// the terms text.
		description.setText(Html.fromHtml(pageController.getResources().
				getString(R.string.transactTermsRentConfirmation, pageController.getResources()
				.getString(R.string.pdpTermsSuffix, Integer.valueOf(SkyPreferencesModule.skyPreferences().getInt("max_device_count"))))));
		description.setVisibility(View.VISIBLE);
		TextView descriptionInfo = (TextView) pageController.findViewById(R.id.confirmation_data_box_second_description_info);
		descriptionInfo.setText(pageController.getString(R.string.findOutMoreInfoRent));

		TextView txtOrderConfirmationThanksMessage = (TextView) pageController.findViewById(R.id.txt_order_confirmation_thanks_message);
		String message = pageController.getResources().getString(R.string.confirmationThankYouMessageRent) + " " + assetDetails.getTitle();
		txtOrderConfirmationThanksMessage.setText(message);
		setDiscoverMoreClick(pageController);
		setFindOutMoreClick(pageController);
		setOfferTypeLabel(pageController);

		String excludesSkyBoxesInfo = pageController.getResources().getString(R.string.transactConfirmationInfoContentRental);
		processExcludesSkyBoxesInfo(pageController, excludesSkyBoxesInfo);
	}

	private void setupEarlyRelease(PageController pageController) {

		TextView txtOrderConfirmationThanksMessage = (TextView) pageController.findViewById(R.id.txt_order_confirmation_thanks_message);
		String message = pageController.getResources().getString(R.string.confirmationThankYouMessagePurchase) + " " + assetDetails.getTitle();
		txtOrderConfirmationThanksMessage.setText(message);

		currentRootLayout.setVisibility(View.VISIBLE);
		// Reuses the default box, so the rental description inside it is hidden here.
		currentRootLayout.findViewById(R.id.confirmation_data_box_standard_description_rent).setVisibility(View.GONE);

		setPlayButtonLabelType(pageController);
		setFindOutMoreClick(pageController);
		setOfferTypeLabel(pageController);
		setTrackYourOrderClick(pageController);

		// Early release has no wallet path: the set-top-box group is always shown and set up.
		ViewGroup buyAndRentMppGroup = (ViewGroup) pageController.findViewById(R.id.buy_and_rent_mpp);
		buyAndRentMppGroup.setVisibility(View.VISIBLE);
		setupSTB(pageController, buyAndRentMppGroup);

		String excludesSkyBoxesInfo = pageController.getResources().getString(R.string.transactConfirmationInfoContentEarlyRelease);
		processExcludesSkyBoxesInfo(pageController, excludesSkyBoxesInfo);
	}


	private void setupPreOrder(PageController pageController) {

		TextView txtOrderConfirmationThanksMessage = (TextView) pageController.findViewById(R.id.txt_order_confirmation_thanks_message);
		String message = pageController.getResources().getString(R.string.confirmationThankPreOrder) + " " + assetDetails.getTitle();
		txtOrderConfirmationThanksMessage.setText(message);
		currentRootLayout.setVisibility(View.VISIBLE);

		TextView preOrderDescription = (TextView) pageController.findViewById(R.id.confirmation_data_box_pre_description);
		// Link movement makes links in the parsed HTML respond to taps.
		preOrderDescription.setMovementMethod(LinkMovementMethod.getInstance());
		preOrderDescription.setText(Html.fromHtml(pageController.getResources().getString(R.string.preOrderInfoMessageOrderConfirmation)));

		setDiscoverMoreClick(pageController);

		final ViewGroup buyAndRentMppGroup = (ViewGroup) pageController.findViewById(R.id.buy_and_rent_mpp);
		buyAndRentMppGroup.setVisibility(View.VISIBLE);
		setupSTB(pageController, buyAndRentMppGroup);

		String excludesSkyBoxesInfo = pageController.getResources().getString(R.string.transactConfirmationInfoContentPreOrder);
		processExcludesSkyBoxesInfo(pageController, excludesSkyBoxesInfo);
	}

	/**
	 * With payment accounts known, shows the wallet group and, if a digital wallet account exists,
	 * its balance as the currency symbol followed by the balance with no space; for example,
	 * symbol £ and balance 10 give £10. Without them, shows the set-top-box group instead and
	 * wires it through setupSTB.
	 */
	private void setPaymentBuyAndRentLogic(PageController pageController, ViewGroup digitalWallet) {

		if (paymentAccountsInfo.isPresent()) {
			digitalWallet.setVisibility(View.VISIBLE);
			if (paymentAccountsInfo.get().getContent().getDigitalWalletPaymentAccountIfAny().isPresent()) {
				PaymentAccounts paymentAccounts = paymentAccountsInfo.get().getContent().getDigitalWalletPaymentAccountIfAny().get();
				final TextView remainingCreditBuyValue = (TextView) digitalWallet.findViewById(R.id.remaining_credit_confirmation_value);
				String currencySymbolAndBalance = paymentAccounts.getCurrencySymbol() + paymentAccounts.getBalance();
				remainingCreditBuyValue.setText(currencySymbolAndBalance);
			}
		} else {
			final ViewGroup mppBuy = (ViewGroup) pageController.findViewById(R.id.buy_and_rent_mpp);
			mppBuy.setVisibility(View.VISIBLE);
			setupSTB(pageController, mppBuy);
		}
	}

	/**
	 * True only when the offer has physical fulfilment that is not yet available for delivery; an
	 * offer with no physical part is never an early release.
	 */
	private boolean isEarlyRelease() {
		return selectedOffer.getPhysicalFulfilment().isPresent()
				&& !selectedOffer.getPhysicalFulfilment().get().isAvailableForDelivery();
	}

	private void setPlayButtonLabelType(PageController pageController) {

		// Looked up inside currentRootLayout, so the button comes from whichever box onShow chose.
		// Sections other than Entertainment and Movies keep the label and listener from the
		// layout.
		SkyButton play = (SkyButton) currentRootLayout.findViewById(R.id.confirmation_play);

		//set the correct label
		if (assetDetails.getCatalogSection().get() == CatalogSectionType.Entertainment) {

			// Entertainment shows the episodes label and starts watching the preferred
			// entitlement. getCatalogSection is read with get() and no check, so a section is
			// assumed to be present.
			play.setText(pageController.getResources().getString(R.string.transactBtnEpisodes));
			//set the correct action
			play.setOnClickListener(view -> userOptions.ifPresent(options -> UserOptionUtils.from(options).getPreferredEntitlement()
					.ifPresent(entitlement -> ctaDispatcher.fireOnStartWatching(entitlement))));

		} else if (assetDetails.getCatalogSection().get() == CatalogSectionType.Movies) {

			// An asset with no type counts as Programme, so only a Boxset gets the movies label;
			// every other type gets Play.
			String playString = pageController.getResources().getString(R.string.play);
			play.setText(AssetType.Boxset.equals(assetDetails.getAssetType().or(AssetType.Programme))
					? pageController.getResources().getString(R.string.transactBtnMovies) : playString);
			// userOptions is read only when the button is clicked. Without them, or without a
			// preferred entitlement, the click does nothing.
			play.setOnClickListener(view -> userOptions.ifPresent(options -> UserOptionUtils.from(options).getPreferredEntitlement()
					.ifPresent(entitlement -> ctaDispatcher.fireOnPlay(entitlement))));

		}
	}

	/**
	 * Offers to send the entitlement to a household set-top box. When that is not possible, it may
	 * offer to link a set-top-box account instead.
	 */
	private void setupSTB(PageController pageController, final ViewGroup parent) {

		// Without userOptions (their request failed after the payment) nothing can be sent.
		Optional<Entitlement> sendToStbEntitlement = !userOptions.isPresent() ? Optional.absent() :
				UserOptionUtils.from(userOptions.get())
						.getPreferredEntitlementFor(UserOptionUtils.EntitlementActionType.SendToSTB);
		// Found inside parent, so each group passed in uses its own link view.
		final View skyLinkView = parent.findViewById(R.id.link_to_stb_view);
		if (sendToStbEntitlement.isPresent()) {
			Entitlement entitlement = sendToStbEntitlement.get();
			// Sending needs both the entitlement flag and a household STB link. Pre-order reveals
			// the whole send container and wires the button in it; other availabilities reveal
			// only the button. Each click looks the link up again.
			if (entitlement.canSendToStb() && entitlement.tryGetLink(RelType.GetHouseholdStbs).isPresent()) {
				if (selectedOffer.getAvailability() == Availability.PreOrder) {
					View container = pageController.findViewById(R.id.send_container);
					container.setVisibility(View.VISIBLE);
					(container.findViewById(R.id.confirmation_send_to_sky_box_standard_send_to)).
							setOnClickListener(view ->
									ctaDispatcher.fireOnSendToSkyBox(
											entitlement.tryGetLink(RelType.GetHouseholdStbs).get()));
				} else {
					View skyBoxStandard = pageController.findViewById(R.id.confirmation_send_to_sky_box_standard_send_to);
					skyBoxStandard.setVisibility(View.VISIBLE);
					skyBoxStandard.setOnClickListener(view ->
							ctaDispatcher.fireOnSendToSkyBox(
									entitlement.tryGetLink(RelType.GetHouseholdStbs).get()));
				}

			} else {
				// The link prompt appears only when send specs exist, no valid box is known, and
				// the user has not declined before; skyLinkRejected defaults to false.
				Optional<SendToStbSpecs> extensionsSendToStb = entitlement.getCanSendToStbSpecs();
				if (extensionsSendToStb.isPresent() && !SkyPreferencesModule.skyPreferences().getBoolean("skyLinkRejected", false)
						&& !extensionsSendToStb.get().hasValidStb()) {
					skyLinkView.setVisibility(View.VISIBLE);
					skyLinkView.findViewById(R.id.btn_sky_link_yes).setOnClickListener(view ->
							ctaDispatcher.fireOnLinkToSkyBoxAccount());
				}
			}
		}
		// Wired even when the link view stays hidden. Declining hides the view and stores
		// skyLinkRejected as true, so later setupSTB calls skip the prompt while that flag stays
		// true.
		parent.findViewById(R.id.btn_sky_link_no).setOnClickListener(view ->
		{
			skyLinkView.setVisibility(View.GONE);
			SkyPreferencesModule.skyPreferences().addOrUpdateBoolean("skyLinkRejected", true);
		});
	}

	private void setDiscoverMoreClick(PageController pageController) {
		pageController.findViewById(R.id.discover_more_about_sky).setOnClickListener(
				view -> ctaDispatcher.fireOnDiscoverMore());
	}

	private void setTrackYourOrderClick(PageController pageController) {

		// The null check covers layouts that lack the delivery info view.
		final TextView deliveryInfo = (TextView) pageController.findViewById(R.id.confirmation_delivery_info);

		if (deliveryInfo != null && selectedOffer.getPhysicalFulfilment().isPresent()) {
			// The fulfilment title fills the format argument; its Optional is read with get(), so
			// a fulfilment is assumed to have a title.
			String trackYourOrderText = pageController.getResources().getString(R.string.deliveryInfoWithTrackOrder,
					selectedOffer.getPhysicalFulfilment().get().getTitle().get());
			deliveryInfo.setText(Html.fromHtml(trackYourOrderText));
			deliveryInfo.setMovementMethod(LinkMovementMethod.getInstance());
			deliveryInfo.setVisibility(View.VISIBLE);
		}
	}

	private void setFindOutMoreClick(PageController pageController) {

		TextView findOutMoreButton = (TextView) currentRootLayout.findViewById(R.id.find_out_more_button);

		// An empty findOutMore resource hides the button instead of showing an empty link.
		if (!pageController.getString(R.string.findOutMore).isEmpty()) {
			findOutMoreButton.setMovementMethod(LinkMovementMethod.getInstance());
			findOutMoreButton.setText(Html.fromHtml(pageController.getString(R.string.findOutMore)));
			findOutMoreButton.setOnClickListener(view -> ctaDispatcher.fireOnFindOutMore());
		} else {
			findOutMoreButton.setVisibility(View.GONE);
		}
	}

	private void setOfferTypeLabel(PageController pageController) {
		TextView description_in_library = (TextView) currentRootLayout.findViewById(R.id.confirmation_data_box_second_description_added_info);
		description_in_library.setMovementMethod(LinkMovementMethod.getInstance());
		Resources resources = pageController.getResources();
		// The movie library text is the default. Only a Boxset in Entertainment switches to the
		// box set text, so a Boxset under Movies keeps the movie text.
		String info_text = resources.getString(R.string.yourMovieMyLibraryMovie);
		if (assetDetails.getAssetType().isPresent() && assetDetails.getAssetType().get() == AssetType.Boxset) {
			if (assetDetails.getCatalogSection().isPresent() && assetDetails.getCatalogSection().get().equals(CatalogSectionType.Entertainment)) {
				info_text = resources.getString(R.string.yourMovieMyLibraryBoxset);
			}
		}
		description_in_library.setText(Html.fromHtml(info_text));
	}
}
