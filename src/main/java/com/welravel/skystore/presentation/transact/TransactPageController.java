/*
 * Runs a purchase flow as an activity. It reads the asset, the selected offer and the payment
 * options from its launch intent, picks the first TransactPage screen, and answers screen actions
 * through the CTAHandler built in onSetupCTADispatcher. Those actions start network commands or
 * child activities, and child results come back through onActivityResult, keyed by request code.
 * The launch intent also serves as shared state: refreshed payment options, the marketing pending
 * action and the context needed to resume a payment after the secure step are written back into
 * it, and later steps read them from there. Cast support is prepared in onStart, its state
 * listener is added in onResume and removed in onPause, and initChromeCast needs setToolbar to
 * have been called first.
 */
package com.welravel.skystore.presentation.transact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;

import com.android.volley.BadUrlError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.MainChromeCastApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.ErrorMessageType;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.activity.WebExternalActivity;
import com.welravel.skystore.core.controller.listener.AlertDialogResultListener;
import com.welravel.skystore.core.model.vo.client.AddressVO;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.model.vo.client.enumeration.PurchaseStatus;
import com.welravel.skystore.core.model.vo.server.ServerResponse;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.ErrorHandlerModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage;
import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.core.phenix.cast.mediarouterdialog.CustomMediaRouteDialogFactory;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.phenix.model.vo.AssetProgress;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.core.view.widget.Toolbar;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.catalog.OfferType;
import com.welravel.skystore.models.user.details.AddressInfo;
import com.welravel.skystore.models.user.details.DeliveryAddressInfo;
import com.welravel.skystore.models.user.details.PaymentAccountsDto;
import com.welravel.skystore.models.user.details.PaymentMode;
import com.welravel.skystore.models.user.details.UserAddressesContent;
import com.welravel.skystore.models.user.details.UserAddressesDto;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.entitlement.UserOptionsDto;
import com.welravel.skystore.models.user.payment.PaymentOption;
import com.welravel.skystore.models.user.payment.PaymentOptionsContent;
import com.welravel.skystore.models.user.payment.PaymentResponseDto;
import com.welravel.skystore.models.user.payment.Price;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;
import com.welravel.skystore.presentation.common.controller.ServicesProxy;
import com.welravel.skystore.presentation.module.controller.TransactAnalyticsModule;
import com.welravel.skystore.presentation.transact.legacyinterop.services.DoPaymentRequest;
import com.welravel.skystore.presentation.transact.legacyinterop.services.PaymentRequestFactory;
import com.welravel.skystore.services.CompositeAsyncTransaction;
import com.welravel.skystore.services.platform.platform.GetNavigationInfo;
import com.welravel.skystore.services.platform.user.details.GetPaymentAccounts;
import com.welravel.skystore.services.platform.user.details.GetUserAddresses;
import com.welravel.skystore.services.platform.user.details.PutMarketingPendingAction;
import com.welravel.skystore.services.platform.user.entitlement.GetUserOptions;
import com.welravel.skystore.services.platform.user.payment.GetPaymentOptionsForOffer;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.util.Log;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static com.welravel.skystore.comms.caching.CacheStrategyModule.lowPriorityCacheStrategy;
import static com.welravel.skystore.comms.caching.CacheStrategyModule.noCacheStrategy;
import static com.welravel.skystore.core.module.model.ObjectMapperModule.objectMapper;
import static com.welravel.skystore.core.module.model.request.RequestQueueModule.requestQueue;
import static com.welravel.skystore.core.module.model.url.SkyUrlProviderModule.skyUrlProvider;
import static com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule.authenticatedHeaderProvider;
import static com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule.signedHeaderProvider;
import static com.welravel.skystore.presentation.common.controller.Module.platformProxy;
import static com.welravel.skystore.presentation.transact.Module.transactPage;
import static com.welravel.skystore.services.platform.platform.GetNavigationInfo.getGetNavigationInfoRequestFactory;
import static com.welravel.skystore.services.platform.user.details.GetPaymentAccounts.getGetPaymentAccountsRequestFactory;
import static com.welravel.skystore.services.platform.user.details.GetUserAddresses.getGetUserAddressesRequestFactory;
import static com.welravel.skystore.services.platform.user.details.PutUserPreferences.getRequestFactory;
import static com.welravel.skystore.services.platform.user.entitlement.GetUserOptions.getGetUserOptionsRequestFactory;
import static com.welravel.skystore.services.platform.user.payment.GetPaymentOptionsForOffer.getGetPaymentOptionsForOfferRequestFactory;
import static com.welravel.skystore.support.arrow.checks.Preconditions.checkNotNull;

/**
 * Also listens for alert dialog results. Of those, only result code 58 is acted on; it opens the
 * terms and conditions settings screen.
 */
public class TransactPageController extends PageController<TransactPage>
	implements AlertDialogResultListener {
	
	private static final String TAG = "TransactPageController";
	
	/**
	 * Extra keys on the launch intent. PARAM_AVAILABLE_PAYMENT_OPTIONS is overwritten whenever
	 * options are refreshed, applied or removed, so every later getParcelableExtra sees the latest
	 * content rather than the content the activity was launched with.
	 */
	private static final String PARAM_ASSET_DETAILS = "assetDetailsParameter";
	private static final String PARAM_SELECTED_OFFER = "selectedOfferParameter";
	private static final String PARAM_AVAILABLE_PAYMENT_OPTIONS = "availablePaymentOptionsParameter";
	/**
	 * These keys hold the payment context while the secure step runs. The request 1047 result
	 * carries only the callback message, so case 1047 reads everything else back from these extras
	 * to rebuild the payment call.
	 */
	private static final String PARAM_SECURE_PAYMENT_OPTIONS = "securePaymentOptions";
	private static final String PARAM_SECURE_USER_ADDRESS = "secureUserAddress";
	private static final String PARAM_SECURE_DELIVERY_ADDRESS = "secureDeliveryAddress";
	private static final String PARAM_SECURE_PIN_TOKEN = "securePinValidation";
	private static final String PARAM_SECURE_MARKETING_LINK = "secureMarketingLink";
	private static final String PARAM_SECURE_IS_MARKETING = "secureIsMarketing";
	
	/**
	 * Passed as the final argument of the transaction PIN intent built in
	 * navigateToTransactPinActivity.
	 */
	private static final String TRANSACT_PIN_VALIDATION = "transactPinValidation";
	
	/**
	 * When this key appears in the parameters of the preferred option's pay-with-account action,
	 * and the offer has physical fulfilment, processAddressInfo fetches the address list before
	 * showing the summary.
	 */
	private static final String ADDRESS_PAYMENT_PARAMETER = "address";

	/**
	 * Token in promo code link templates that is replaced by the code. For example, a template
	 * ending in code={{promoCode}} with the code SAVE10 becomes one ending in code=SAVE10.
	 */
	private static final String PROMOCODE_PLACEHOLDER = "{{promoCode}}";

	/**
	 * Labels and answers sent with promo dialog analytics: the discount-change dialog (request
	 * 1041) and the link-account dialog (request 1040).
	 */
	private static final String ANALYTICS_PREVIOUS_DISCOUNT =  "Previous discount";
	private static final String ANALYTICS_LINK_ACCOUNT = "Link Account";
	private static final String ANALYTICS_YES = "yes";
	private static final String ANALYTICS_NO = "no";

	/**
	 * The last promo code the server accepted. handleRemovePromoCodeSuccess resets it to the empty
	 * string. refreshPayment uses the promo link only while this value is non-empty.
	 */
	private String validatedPromoCode;
	/**
	 * Payment options from the most recent promo apply or remove response. Case 1041 with result
	 * 64 passes this field to the summary screen, because the dialog result itself carries no
	 * options.
	 */
	private PaymentOptionsContent paymentOptionsContent;
	/**
	 * Assigned only through setToolbar. initChromeCast does nothing while it is null, which means
	 * no cast listener is created.
	 */
	private Toolbar mSkyToolbar;
	/**
	 * Kept from onCreateOptionsMenu so that displayChromecastToolbar can inflate the cast items
	 * into it later. Until then displayChromecastToolbar returns early.
	 */
	private Menu menu;
	/**
	 * Created by initChromeCast, registered in onResume and removed in onPause. While it stays
	 * null, both of those steps do nothing.
	 */
	private CastStateListener mCastStateListener;
	/**
	 * Assigned in onStart by initChromecastContext. It is absent when casting is disabled or no
	 * cast context was returned.
	 */
	private Optional<CastContext> mCastContext;

	/**
	 * The address list command uses the low-priority cache strategy. The other payment-related
	 * commands in this class pass noCacheStrategy.
	 */
	private static GetUserAddresses createGetUserAddressCommand(final HypermediaLink addressListLink) {
		return new GetUserAddresses(
			addressListLink,
			requestQueue(),
			getGetUserAddressesRequestFactory(
				objectMapper(),
				authenticatedHeaderProvider(),
				lowPriorityCacheStrategy()
			)
		);
	}

	/**
	 * Builds the command that processPaymentResponse runs after a completed payment to load the
	 * user's options for the confirmation screen. It uses no cache strategy.
	 */
	private static GetUserOptions createGetUserOptionsCommand(final HypermediaLink userOptionsLink) {
		return new GetUserOptions(
			userOptionsLink,
			requestQueue(),
			getGetUserOptionsRequestFactory(
				objectMapper(),
				authenticatedHeaderProvider(),
				noCacheStrategy()
			)
		);
	}

	/**
	 * Unlike the two builders above, this one passes the link's concrete href instead of the link
	 * object.
	 */
	private static GetPaymentAccounts createGetPaymentAccountsCommand(final HypermediaLink paymentAccountsLink) {
		return new GetPaymentAccounts(
			paymentAccountsLink.getConcreteHRef(),
			requestQueue(),
			getGetPaymentAccountsRequestFactory(
				objectMapper(),
				authenticatedHeaderProvider(),
				noCacheStrategy()
			)
		);
	}

	/**
	 * The result is only logged, so a payment goes ahead whether or not this marketing request
	 * succeeds. processTransaction calls it before it posts the payment.
	 */
	private static void PutMarketingPreferences(String marketingPendingAction) {
		PutMarketingPendingAction putMarketingAction = new PutMarketingPendingAction(marketingPendingAction, requestQueue(),
			getRequestFactory(objectMapper(), authenticatedHeaderProvider()));
		// Both callbacks only write a debug log line.
		putMarketingAction.execute(
				aVoid -> Log.d(TAG, "marketing preferences success"),
				volleyError -> Log.d(TAG, "marketing preferences error"));
	}

	/**
	 * Shows the summary for the given option, addresses and price, taking the asset, offer and
	 * options from the intent. Because the options extra is read again on every call, a call made
	 * after a refresh, promo change or contract change shows the updated content. Summary
	 * analytics are recorded after the screen is displayed.
	 */
	private static void showOrderSummary(
			final PageController<TransactPage> controller,
		    final PaymentOption paymentOption,
		    final Optional<UserAddressesContent> userAddressesContentOptional,
			final Optional<DeliveryAddressInfo> deliveryAddressInfoOptional,
			Price newPrice) {
		controller.getPage().displayOrderSummaryScreen(
			controller,
			(AssetDetailModel) controller.getIntent().getParcelableExtra(PARAM_ASSET_DETAILS),
			(OfferModel) controller.getIntent().getParcelableExtra(PARAM_SELECTED_OFFER),
			(PaymentOptionsContent) controller.getIntent().getParcelableExtra(PARAM_AVAILABLE_PAYMENT_OPTIONS),
			paymentOption,
			userAddressesContentOptional,
			deliveryAddressInfoOptional,
			controller.getIntent().getStringExtra("marketingPendingAction"),
			newPrice);

		// The asset and offer are read from the intent a second time for the analytics call.
		TransactAnalyticsModule.transactAnalytics().setTransactSummaryAnalytics(
				(AssetDetailModel) controller.getIntent().getParcelableExtra(PARAM_ASSET_DETAILS),
				(OfferModel) controller.getIntent().getParcelableExtra(PARAM_SELECTED_OFFER)
		);
	}

	/**
	 * Shows the confirmation screen. The user options and payment accounts may each be absent when
	 * their request failed or was never made.
	 */
	private static void showOrderConfirmation(
			final PageController<TransactPage> controller,
			final Optional<UserOptionsDto> userOptionsDtoOptional,
			final Optional<PaymentAccountsDto> paymentAccountsDtoOptional
	) {
		controller.getPage().displayOrderConfirmationScreen(
			controller,
		    (AssetDetailModel) controller.getIntent().getParcelableExtra(PARAM_ASSET_DETAILS),
		    userOptionsDtoOptional,
		    paymentAccountsDtoOptional,
		    (OfferModel) controller.getIntent().getParcelableExtra(PARAM_SELECTED_OFFER)
		);
	}

	/**
	 * Handles the address list response. A null response or null content is handled like a failed
	 * request: an error dialog is shown and the activity finishes.
	 */
	private static void processAddressList(final PageController<TransactPage> controller, final UserAddressesDto result) {
		if (result == null || result.getContent() == null) {
			handleAddressTransactionError(controller, null);
			return;
		}

		// A present and valid delivery address goes straight to the summary. Otherwise the
		// add-address screen is shown, and its result comes back as request 1017.
		final Optional<DeliveryAddressInfo> deliveryAddressOptional = result.getContent().getDeliveryAddress();
		if (deliveryAddressOptional.isPresent() && deliveryAddressOptional.get().isValid()) {
			final PaymentOptionsContent paymentOptionsContent =
				controller.getIntent().getParcelableExtra(PARAM_AVAILABLE_PAYMENT_OPTIONS);

			// The delivery address argument stays absent here. The summary takes the address from
			// the user's address list content instead.
			showOrderSummary(controller,
				paymentOptionsContent.getPreferred(),
				Optional.of(result.getContent()),
				Optional.<DeliveryAddressInfo>absent(),
				paymentOptionsContent.getPrice());
		}
		else {
			// The add-address screen receives the whole address content, so it can list the
			// addresses that already exist.
			OfferModel selectedOfferVO = controller.getIntent().getParcelableExtra(PARAM_SELECTED_OFFER);

			controller.getPage().displayAddAddressSummaryScreen(
				controller,
				(AssetDetailModel) controller.getIntent().getParcelableExtra(PARAM_ASSET_DETAILS),
				result.getContent(),
				selectedOfferVO);
		}
	}

	/**
	 * Stores the promo-free options in both the field and the intent, and clears the accepted code
	 * so a later refreshPayment falls back to the offer link. It then notifies the summary screen.
	 * The current screen must be an OrderSummaryScreen, or the cast throws.
	 */
	private void handleRemovePromoCodeSuccess(PageController<TransactPage> controller, PaymentOptionsContent paymentOptionsContent) {
		this.paymentOptionsContent = paymentOptionsContent;
		controller.getIntent().putExtra(PARAM_AVAILABLE_PAYMENT_OPTIONS, paymentOptionsContent);
		validatedPromoCode = "";
		OrderSummaryScreen orderSummaryScreen = (OrderSummaryScreen) controller.getPage().getCurrentScreen();
		orderSummaryScreen.onPromoCodeRemovedWithSuccess(controller, paymentOptionsContent);
	}

	/**
	 * Called by refreshPayment after pending actions complete. It saves the new options and
	 * marketing action into the intent and hides the spinner. It then either shows a refresh error
	 * when the response has no preferred option, or resumes the transaction on the summary screen
	 * and checks the PIN setup.
	 */
	private void handleRefreshPaymentOptionsSuccess(final PageController<TransactPage> controller,
													PaymentOptionsContent paymentOptionsContent,
													String marketingPendingAction) {

		// refreshPayment passes null here, so after a refresh the marketing extra read by
		// showOrderSummary is null.
		controller.getIntent().putExtra("marketingPendingAction", marketingPendingAction);
		controller.getIntent().putExtra(PARAM_AVAILABLE_PAYMENT_OPTIONS, paymentOptionsContent);

		final OrderSummaryScreen orderSummaryScreen = (OrderSummaryScreen) controller.getPage().getCurrentScreen();
		orderSummaryScreen.setSpinnerVisibilityState(View.GONE);

		if (paymentOptionsContent.getPreferred() == null) {
			handleRefreshPaymentError(getPageController());
		}  else {
			orderSummaryScreen.processTransaction(paymentOptionsContent, marketingPendingAction);
			orderSummaryScreen.hasPaymentPinSetup(controller);
		}
	}


	/**
	 * Only shows a generic error dialog. The activity stays open on the current screen.
	 */
	private void handleRefreshPaymentError(final PageController controller) {
		Intent intent = NavigationController.getSkyGenericDialogIntent(controller,
				null, controller.getString(R.string.payment_refresh_error), AlertType.ERROR);
		controller.startActivity(intent);
	}

	/**
	 * Hides the summary spinner first, so the screen stays usable once the error dialog is
	 * dismissed.
	 */
	private void handleRemovePromoCodeError(PageController<TransactPage> controller, VolleyError error) {
		final OrderSummaryScreen orderSummaryScreen = (OrderSummaryScreen) controller.getPage().getCurrentScreen();
		orderSummaryScreen.setSpinnerVisibilityState(View.GONE);
		Intent intent = NavigationController.getSkyGenericDialogIntent(controller,
				null, controller.getString(R.string.promoCodeError_default), AlertType.ERROR);
		controller.startActivity(intent);
	}

	/**
	 * Records the accepted code and the new options in the field and the intent, then reports the
	 * campaign code of the new price. When showDialog is true, the user is asked through a
	 * two-button dialog (request 1041) whether to take the new discount; otherwise the summary
	 * applies it straight away.
	 */
	private void handlePromoCodeSuccess(PageController<TransactPage> controller,
										PaymentOptionsContent paymentOptionsContent,
										boolean showDialog,
										String validatedPromoCode) {

		this.validatedPromoCode = validatedPromoCode;
		this.paymentOptionsContent = paymentOptionsContent;
		controller.getIntent().putExtra(PARAM_AVAILABLE_PAYMENT_OPTIONS, paymentOptionsContent);

		OfferModel selectedOfferVO = controller.getIntent().getParcelableExtra(PARAM_SELECTED_OFFER);
		TransactAnalyticsModule.transactAnalytics().sendPromoCodeAddedSuccessfulAnalytics(selectedOfferVO.getTitle().get(), paymentOptionsContent.getPrice().getCampaignCode());
		if (showDialog) {
			Intent promoCodeNewPriceIntent = NavigationController.getSkyGenericDialogIntent(controller,
					null,
					controller.getString(R.string.promoCodeError_change_discount),
					AlertType.INFO,
					getListButton(controller),
					0);
			// The answer returns as result 63 or 64 in case 1041 of onActivityResult.
			controller.startActivityForResult(promoCodeNewPriceIntent, 1041);
		} else {
			OrderSummaryScreen orderSummaryScreen = (OrderSummaryScreen) controller.getPage().getCurrentScreen();
			orderSummaryScreen.onPromoCodeAddedWithSuccess(controller, paymentOptionsContent);
		}
	}

	/**
	 * Both buttons are marked primary. Result code 63 carries the "no" label and 64 the "yes"
	 * label, and case 1041 maps them to refetching without the code or keeping the new price.
	 */
	private static ArrayList<DialogButtonVO> getListButton(PageController controller) {
		ArrayList<DialogButtonVO> listButtonsVO = new ArrayList<>();
		listButtonsVO.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true).resultCode(63).label(controller.getString(R.string.promoCodeError_applied_no)).build());
		listButtonsVO.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true).resultCode(64).label(controller.getString(R.string.promoCodeError_applied_yes)).build());
		return listButtonsVO;
	}

	/**
	 * Turns the error into a localized label with the promoCodeError prefix. The label then
	 * selects the reaction by case-insensitive comparison with two known labels; any other label
	 * only reaches analytics and the screen.
	 */
	private static void handlePromoCodeFailed(final PageController<TransactPage> controller, VolleyError error) {
		OrderSummaryScreen orderSummaryScreen = (OrderSummaryScreen) controller.getPage().getCurrentScreen();
		String errorMessage = getErrorMessage(error, "promoCodeError");
		boolean showDialog = false;

		// No better price: the code field is cleared and a plain error dialog shows the label.
		if (errorMessage.equalsIgnoreCase(controller.getString(R.string.promoCodeError_promocodeNoBetterPrice))) {
			orderSummaryScreen.clearPromoCodeEditText();
			Intent intent = NavigationController.getSkyGenericDialogIntent(controller,
					null, errorMessage, AlertType.ERROR);
			controller.startActivity(intent);
			showDialog = true;
		} else if (errorMessage.equalsIgnoreCase(controller.getString(R.string.promoCodeError_promocodeLinkedAccountRequired))) {
			ArrayList<DialogButtonVO> listButtonsVO = new ArrayList<>();

			listButtonsVO.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true).resultCode(61).label
					(controller.getString(R.string.promoCodeError_link_your_account)).build());
			listButtonsVO.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(false).resultCode(65).label
					(controller.getString(R.string.promo_code_link_your_account_later)).build());

			Intent intent = NavigationController.getSkyGenericDialogIntent(controller,
					null, errorMessage, AlertType.INFO, listButtonsVO, 0);
			controller.startActivityForResult(intent, 1040);
			showDialog = true;
		}

		// Analytics and the screen update run for every error. showDialog tells the screen whether
		// a dialog already shows the message.
		TransactAnalyticsModule.transactAnalytics().sendPromoCodeNotAppliedDueErrorAnalytics(errorMessage);
		orderSummaryScreen.onPromoCodeAddedWithFailure(errorMessage, showDialog);
	}

	/**
	 * An HTTP code of 202 in the response meta sends the flow through the secure step. Any other
	 * code received here is treated as a completed payment, and confirmation data is loaded.
	 */
	private void handleTransactionSuccess(final PageController<TransactPage> controller,
										  final PaymentOption paymentOption,
		                                  final PaymentResponseDto result,
		                                  final Optional<String> pinTokenOptional,
		                                  final Optional<UserAddressesContent> userAddressesContentOption,
										  final Optional<DeliveryAddressInfo> deliveryAddressInfoOption,
										  final boolean isMarketingChecked,
										  final String marketingPendingAction) {
		if (result.getMeta().getHttpCode() == 202) {
			processPaymentResponseWith3DSecure(controller, result, pinTokenOptional, userAddressesContentOption,
					deliveryAddressInfoOption, isMarketingChecked, marketingPendingAction, paymentOption);
		} else {
			processPaymentResponse(controller, paymentOption);
		}
	}

	private void processPaymentResponseWith3DSecure(final PageController<TransactPage> controller,
													final PaymentResponseDto result,
													final Optional<String> pinTokenOptional,
													final Optional<UserAddressesContent> userAddressesContentOption,
													final Optional<DeliveryAddressInfo> deliveryAddressInfoOption,
													final boolean isMarketingChecked,
													final String marketingPendingAction,
													final PaymentOption paymentOption) {
		// The secure step only starts when the response content has a secure link.
		Optional<HypermediaLink> payment3ActionLink = result.getContent().tryGetPayment3DSecureLink();

		if (payment3ActionLink.isPresent()) {
			String url = payment3ActionLink.get().getHRef();

			// orNull stores absent values as null extras. Case 1047 turns them back into absent
			// Optionals with fromNullable.
			getPageController().getIntent().putExtra(PARAM_SECURE_PIN_TOKEN, pinTokenOptional.orNull());
			getPageController().getIntent().putExtra(PARAM_SECURE_USER_ADDRESS, userAddressesContentOption.orNull());
			getPageController().getIntent().putExtra(PARAM_SECURE_DELIVERY_ADDRESS, deliveryAddressInfoOption.orNull());
			getPageController().getIntent().putExtra(PARAM_SECURE_PAYMENT_OPTIONS, paymentOption);
			getPageController().getIntent().putExtra(PARAM_SECURE_IS_MARKETING, isMarketingChecked);
			getPageController().getIntent().putExtra(PARAM_SECURE_MARKETING_LINK, marketingPendingAction);

			// The secure navigation intent opens the link's href, and the outcome comes back as
			// request 1047 with result 77 for success or 78 for cancel.
			NavigationController navigationController = getNavigationController();
			Intent intent = navigationController.getSecureNavigationIntent(controller, url);
			controller.startActivityForResult(intent, 1047);
		}
	}

	/**
	 * Loads confirmation data after a completed payment. User options are always requested.
	 * Payment accounts are added for digital wallet options when the options content has a link
	 * for them. Both run as one composite transaction, and the confirmation screen is shown with
	 * whatever came back.
	 */
	private static void processPaymentResponse(final PageController<TransactPage> controller,
											   final PaymentOption paymentOption) {

		final AssetDetailModel assetDetailVO = controller.getIntent().getParcelableExtra(PARAM_ASSET_DETAILS);
		final PaymentOptionsContent paymentOptionsContent = controller.getIntent().getParcelableExtra(PARAM_AVAILABLE_PAYMENT_OPTIONS);

		final CompositeAsyncTransaction transaction = new CompositeAsyncTransaction();
		// The handle is kept so the completion callback can tell the user options result apart
		// from the payment accounts result.
		final CompositeAsyncTransaction.Handle userOptionsHandle = transaction.addAsyncTransaction(
				createGetUserOptionsCommand(assetDetailVO.getUserOptionsLink().get()));

		if (paymentOption.isDigitalWallet()) {
			Optional<HypermediaLink> paymentAccountsLink = paymentOptionsContent.tryGetPaymentAccountsLink();
			if (paymentAccountsLink.isPresent()) {
				transaction.addAsyncTransaction(createGetPaymentAccountsCommand(paymentAccountsLink.get()));
			}
		}

		// The callback runs once all handles have finished, and it gets the controller from the
		// services proxy.
		controller.getServicesProxy().doCompositeAsyncTransaction(transaction,
			(controller1, handles) -> {
				Optional<UserOptionsDto> userOptionsDtoOptional = Optional.absent();
				Optional<PaymentAccountsDto> paymentAccountsDtoOptional = Optional.absent();
				// Any handle other than the user options handle must be the payment accounts one,
				// since only one other command can be added above. A failed request throws from
				// tryGetResult and is skipped, which leaves its Optional absent, so confirmation
				// still appears with partial data.
				for (CompositeAsyncTransaction.Handle handle: handles) {
					try {
						if (handle == userOptionsHandle) {
							userOptionsDtoOptional = Optional.of((UserOptionsDto) userOptionsHandle.tryGetResult());
						}
						else {
							paymentAccountsDtoOptional = Optional.of((PaymentAccountsDto) handle.tryGetResult());
						}
					}
					catch (VolleyError ignored) {
					}
				}

				// The purchase success analytics needs the user options, so it is skipped when
				// that request failed.
				if (userOptionsDtoOptional.isPresent()) {
					OfferModel offerModel = controller.getIntent().getParcelableExtra(PARAM_SELECTED_OFFER);
					TransactAnalyticsModule.transactAnalytics().setTransactConfirmationSuccessPurchase(
							offerModel,
							paymentOptionsContent.getPreferred(),
							userOptionsDtoOptional.get(),
							(AssetDetailModel) controller.getIntent().getParcelableExtra(PARAM_ASSET_DETAILS),
							paymentOptionsContent.getPrice().getCampaignCode()
					);
				}
				showOrderConfirmation(controller1,
						userOptionsDtoOptional,
						paymentAccountsDtoOptional
				);
			}
		);
	}

	/**
	 * volleyError is null when processAddressList rejected an empty response, and that null is
	 * passed to the analytics call as is.
	 */
	private static void handleAddressTransactionError(final PageController<TransactPage> controller,
	                                                  final VolleyError volleyError) {
		TransactAnalyticsModule.transactAnalytics().setTransactErrorAnalytics(
				volleyError,
				(OfferModel) controller.getIntent().getParcelableExtra(PARAM_SELECTED_OFFER));

		Intent intent = NavigationController.getSkyGenericDialogIntent(
			controller,
			null,
			controller.getString(R.string.address_request_error),
			AlertType.ERROR);
		controller.startActivity(intent);
		// The dialog activity is started before finish, so the error is shown after the purchase
		// flow closes.
		controller.finish();
	}

	/**
	 * Reports the error, shows a dialog with the transact error header and a message derived with
	 * the paymentError prefix, then ends the purchase flow.
	 */
	private static void handleTransactionError(
			final PageController<TransactPage> controller,
	        final VolleyError volleyError
	) {
		TransactAnalyticsModule.transactAnalytics().setTransactErrorAnalytics(
				volleyError,
				(OfferModel) controller.getIntent().getParcelableExtra(PARAM_SELECTED_OFFER)
		);

		Intent intent = NavigationController.getSkyGenericDialogIntent(
			controller,
			MainAppModule.mainApp().getString(R.string.transactErrorHeader),
			getErrorMessage(volleyError, "paymentError"),
			AlertType.ERROR);
		controller.startActivity(intent);
		controller.finish();
	}

	/**
	 * The single place that posts a payment. It is reached by a direct continue, after a PIN
	 * result (1030) and after the secure callback (1047). pares and md are null except after the
	 * secure step, and pinTokenOptional is present only after PIN validation.
	 */
	private void processTransaction(final PageController<TransactPage> controller,
									final PaymentOption paymentOption,
									final Optional<String> pinTokenOptional,
									final Optional<UserAddressesContent> userAddressesContentOption,
									final Optional<DeliveryAddressInfo> deliveryAddressInfoOption,
									final boolean isMarketingChecked,
									final String marketingPendingAction,
									final String pares,
									final String md) {

		final AssetDetailModel assetDetailsModel = controller.getIntent().getParcelableExtra(PARAM_ASSET_DETAILS);
		// Replaces the current screen with the spinner. While the spinner shows,
		// setBackPressedLogic ignores back navigation.
		controller.getPage().displaySpinnerScreen(controller, assetDetailsModel, true);

		// An explicitly chosen delivery address takes priority over the delivery address in the
		// user's address list. When neither exists, the request is built with a null address.
		AddressVO deliveryAddresVO = null;
		if (deliveryAddressInfoOption.isPresent()) {
			deliveryAddresVO = AddressVO.buildFromNewDto(deliveryAddressInfoOption.get());
		} else if (userAddressesContentOption.isPresent() && userAddressesContentOption.get().getDeliveryAddress().isPresent()) {
			deliveryAddresVO = AddressVO.buildFromNewDto(userAddressesContentOption.get().getDeliveryAddress().get());
		}

		// The marketing action is sent only when the box was checked and the action string is
		// neither null nor empty.
		if (isMarketingChecked && (marketingPendingAction != null && !marketingPendingAction.isEmpty())) {
			PutMarketingPreferences(marketingPendingAction);
		}

		// The payment is posted to the href of the option's pay-with-account action.
		Optional<HypermediaLink> payActionLinkOptional = paymentOption.tryGetPayWithAccountAction();

		if (payActionLinkOptional.isPresent()) {
			final String payUrl = payActionLinkOptional.get().getHRef();

			// The request body is built from the option, the PIN token, the delivery address and
			// the secure fields.
			final PaymentRequestFactory paymentRequest = new PaymentRequestFactory(paymentOption, pinTokenOptional, deliveryAddresVO, pares, md);

			controller.getServicesProxy().doAsyncTransaction(
					new DoPaymentRequest(payUrl, paymentRequest.getPaymentRequestObject()),
					(controller1, paymentResponseDto) -> handleTransactionSuccess(controller1, paymentOption, paymentResponseDto,
							pinTokenOptional, userAddressesContentOption, deliveryAddressInfoOption, isMarketingChecked, marketingPendingAction),
					(controller12, volleyError) -> handleTransactionError(controller12, volleyError)
			);
		} else {
			// An option with no pay action is reported like a failed request, using a VolleyError
			// wrapping BadUrlError. It has no network response, so getErrorMessage labels it
			// timeout.
			handleTransactionError(controller, new VolleyError(new BadUrlError()));
		}
	}

	/**
	 * Builds the launch intent. The asset and offer are checked to be non-null. The payment
	 * options may be null at this point, but onDisplayInitialScreen then reports the problem and
	 * finishes at once.
	 */
	public static Intent getNavigationIntent(
			final Context context, final AssetDetailModel assetDetailsModel,
	        final OfferModel selectedOfferVO,
	        final PaymentOptionsContent paymentOptionsContent,
			final String marketingPendingAction) {
		Log.v(TransactPageController.class.getSimpleName(), "Navigating to TransactPageController");

		checkNotNull(assetDetailsModel);
		checkNotNull(selectedOfferVO);

		return new Intent(
			context,
			TransactPageController.class
		)
			.putExtra(PARAM_ASSET_DETAILS, assetDetailsModel)
			.putExtra(PARAM_SELECTED_OFFER, selectedOfferVO)
			.putExtra(PARAM_AVAILABLE_PAYMENT_OPTIONS, paymentOptionsContent)
			.putExtra("marketingPendingAction", marketingPendingAction);
	}

	/**
	 * Takes its collaborators as arguments, so a different page or services proxy can be supplied.
	 */
	public TransactPageController(
			final NavigationController navigationController,
	        final TransactPage page,
	        final ServicesProxy proxy
	) {
		super(navigationController, page, proxy);
	}

	/**
	 * The platform creates activities through this no-argument constructor, which gets the
	 * navigation controller, page and proxy from their modules.
	 */
	public TransactPageController() {
		this(
			NavigationController.getInstance(),
			transactPage(),
			platformProxy()
		);
	}

	/**
	 * Shows the spinner, then chooses the first real screen from the payment options in the
	 * intent.
	 */
	@Override
	protected void onDisplayInitialScreen() {
		getPage().displaySpinnerScreen(getPageController(),
				(AssetDetailModel)getPageController().getIntent().getParcelableExtra(PARAM_ASSET_DETAILS), false);

		final PaymentOptionsContent paymentOptionsContent =
			(PaymentOptionsContent) getIntent().getParcelableExtra(PARAM_AVAILABLE_PAYMENT_OPTIONS);

		final OfferModel offerVO = getIntent().getParcelableExtra(PARAM_SELECTED_OFFER);

		// Without payment options nothing can be shown, so a non-fatal report is logged and the
		// activity closes.
		if(paymentOptionsContent == null) {
			setCrashlyticsReport(paymentOptionsContent);
			finish();
			return;
		}

		PaymentOption paymentOptionType = paymentOptionsContent.getPreferred();
		if (paymentOptionType != null) {

			// For the SkyDEPayment mode, the summary opens with the first option of that mode and
			// skips address handling. If that mode has no options, the flow falls through to
			// processAddressInfo.
			if (paymentOptionType.getPaymentMode() == PaymentMode.SkyDEPayment) {
				List<PaymentOption> payments = paymentOptionsContent.getPaymentOptionsForPaymentMode(PaymentMode.SkyDEPayment);
				if (!payments.isEmpty()) {
					showOrderSummary(this, payments.get(0), Optional.<UserAddressesContent>absent(), Optional.<DeliveryAddressInfo>absent(), paymentOptionsContent.getPrice());
					return;
				}
			}

			processAddressInfo(paymentOptionsContent, offerVO);
		} else {
			// paymentOptionType null, but it may be possible to perform some action to continue
			if (paymentOptionsContent.tryGetPendingActionsLink() != null) {
				// With no preferred option, address handling is attempted on the pending-actions
				// path. processAddressInfo allows for a null preferred option.
				processAddressInfo(paymentOptionsContent, offerVO);
			} else {
				// When neither a preferred option nor the pending-actions branch applies, the
				// report notes the null preferred option and the activity finishes.
				setCrashlyticsReport(paymentOptionsContent);
				finish();
			}
		}
	}

	/**
	 * Decides between loading addresses and showing the summary right away. If the pay action has
	 * an address parameter and the offer has physical fulfilment, addresses are fetched. If the
	 * pay action lacks that parameter, the summary opens. With no pay action, addresses are
	 * fetched when an address link exists and the offer is physical, and the summary opens when
	 * the offer has no physical fulfilment.
	 */
	private void processAddressInfo(final PaymentOptionsContent paymentOptionsContent, final OfferModel offerModel) {
		Optional<HypermediaLink> addressListLink = paymentOptionsContent.tryGetAddressListNavigationLink();

		// The preferred option can be null when this is reached from the pending-actions path of
		// onDisplayInitialScreen.
		Optional<HypermediaLink> payWithAccountActionOptional = paymentOptionsContent.getPreferred() != null ? paymentOptionsContent.getPreferred().tryGetPayWithAccountAction() : Optional.absent();

		boolean processAddress = payWithAccountActionOptional.isPresent()
				&& payWithAccountActionOptional.get().getParameters().getValues().containsKey(ADDRESS_PAYMENT_PARAMETER)
				&& offerModel.getPhysicalFulfilment().isPresent();

		if (payWithAccountActionOptional.isPresent()) {
			if (processAddress) {
				// orNull passes null when the options have no address link, and getUserAddress
				// then finishes the activity.
				getUserAddress(addressListLink.orNull());
			} else {
				showOrderSummary(this, paymentOptionsContent.getPreferred(), Optional.<UserAddressesContent>absent(), Optional.<DeliveryAddressInfo>absent(), paymentOptionsContent.getPrice());
			}
		} else if (!payWithAccountActionOptional.isPresent() && addressListLink.isPresent() && offerModel.getPhysicalFulfilment().isPresent()) {
			getUserAddress(addressListLink.get());
		} else if(!offerModel.getPhysicalFulfilment().isPresent()) {
			showOrderSummary(this, paymentOptionsContent.getPreferred(), Optional.<UserAddressesContent>absent(), Optional.<DeliveryAddressInfo>absent(), paymentOptionsContent.getPrice());
		}
	}

	/**
	 * A null link means the addresses cannot be fetched, so the flow ends.
	 */
	private void getUserAddress(HypermediaLink addressListLink) {
		if (addressListLink == null) {
			finish();
			return;
		}

		final GetUserAddresses getUserAddressesCommand = createGetUserAddressCommand(addressListLink);
		// The static handlers receive the controller from the services proxy, not this instance.
		getServicesProxy().doAsyncTransaction(
			getUserAddressesCommand,
			    TransactPageController::processAddressList,
				TransactPageController::handleAddressTransactionError
			);
	}

	/**
	 * Builds the handler for every screen action and installs it on the page through a dispatcher.
	 * The private helpers inside it start child activities whose request codes are matched in
	 * onActivityResult.
	 */
	@Override
	protected void onSetupCTADispatcher() {
		final CTAHandler ctaHandler = new CTAHandler() {
			private void navigateToSettings() {
				// The navigation info response is not read. The settings FAQ screen opens only
				// after the request succeeds, and a failure is just logged.
				final GetNavigationInfo getNavigationInfo =
					new GetNavigationInfo(
						skyUrlProvider().menuUrl(),
						requestQueue(),
						getGetNavigationInfoRequestFactory(
							objectMapper(),
							signedHeaderProvider(),
							lowPriorityCacheStrategy()
						)
					);

				getNavigationInfo.execute(
					result -> getPageController().startActivity(NavigationController.getSettingsIntent(getPageController(), ContentType.SettingsFAQ)),
					error -> Log.e(TAG, "Error while requesting navigation.")
				);
			}

			private void navigateToHomeActivity() {
				getPageController().startActivity(NavigationController.getBrowseIntent(getPageController(), ContentType.Home));
			}

			private void navigateToMyLibrary() {
				getPageController().startActivity(NavigationController.getBrowseIntent(getPageController(), ContentType.MyLibrary));
			}

			// Opens the send-to-box screen for the link's href. Case 1002 shows a toast on
			// success.
			private void navigateToStb(final HypermediaLink hypermediaLink) {
				getPageController().startActivityForResult(
					NavigationController.getSendSTBIntent(getPageController(), hypermediaLink.getHRef()),
					1002
				);
			}

			// The link-account screen's result comes back as request 1014, which shows a toast and
			// records analytics.
			private void navigateToLinkYourAccount() {
				getPageController().startActivityForResult(
						NavigationController.getWebExternalIntent(getPageController(), WebExternalActivity.State.LinkMyAccount),
						1014
				);
			}

			// Used for both adding and changing a delivery address. The chosen address returns
			// through request 1017.
			private void navigateToAddressActivity(UserAddressesContent userAddressesContent, OfferModel selectedOfferVO) {
				Intent intentAddress = NavigationController.getAddressIntent(getPageController(), userAddressesContent, selectedOfferVO);
				getPageController().startActivityForResult(intentAddress, 1017);
			}

			// Hands the PIN screen the option, addresses and marketing state it needs. They come
			// back in the extras of request 1030, so processTransaction can continue with the
			// token.
			private void navigateToTransactPinActivity(PageController<TransactPage> controller,
													   PaymentOption paymentOption,
													   HypermediaLink pinValidationLink,
													   Optional<UserAddressesContent> userAddressesContentOptional,
													   Optional<DeliveryAddressInfo> deliveryAddressInfoOptional,
													   boolean marketingIsCheck,
													   String marketingPendingAction) {
				AssetDetailModel assetDetailVO = controller.getIntent().getParcelableExtra(PARAM_ASSET_DETAILS);
				OfferModel selectedOfferVO = controller.getIntent().getParcelableExtra(PARAM_SELECTED_OFFER);

				Intent intent = NavigationController.getTransactPinPageController(
						controller,
						pinValidationLink.getHRef(),
						assetDetailVO.getSlug(),
						assetDetailVO.getAssetType().or(AssetType.Unknown),
						assetDetailVO.getCatalogSection().or(CatalogSectionType.Na),
						paymentOption,
						userAddressesContentOptional.orNull(),
						deliveryAddressInfoOptional.orNull(),
						marketingPendingAction,
						selectedOfferVO,
					    marketingIsCheck,
						TRANSACT_PIN_VALIDATION);
				getPageController().startActivityForResult(intent, 1030);
			}

			private void navigateToChangeContractActivity(PaymentOptionsContent paymentOptionsContent) {
				Intent intent = NavigationController.getContractSelectionIntent(getPageController(), paymentOptionsContent);
				getPageController().startActivityForResult(intent, 1028);
			}

			// Builds the playable asset from the entitlement and the intent's asset and offer. It
			// then starts casting or local playback and closes the purchase flow.
			private void navigateToPlayer(Entitlement entitlement) {
				final PageController<TransactPage> controller = getPageController();
				final Intent nativeParams = controller.getIntent();

				final AssetDetailModel assetDetailVO = nativeParams.getParcelableExtra(PARAM_ASSET_DETAILS);
				final OfferModel selectedOfferVO = nativeParams.getParcelableExtra(PARAM_SELECTED_OFFER);
				TransactAnalyticsModule.transactAnalytics().setTransactConfirmationPlayMovie(assetDetailVO);

				// Uses the entitlement's video options link when a video is present, and otherwise
				// the one under the resume entry.
				String videoUrl = !entitlement.getContent().getVideo().isPresent() ? entitlement.getContent().getResume().get().getVideo().get().getVideoOptionsLink().getHRef()
						: entitlement.getContent().getVideo().get().getVideoOptionsLink().getHRef();

				// An EST offer is marked Purchased and every other offer type Rented. Missing
				// catalog section and asset type fall back to Na and Unknown.
				final AssetPlayable assetPlayable =
						new AssetPlayable(
								AssetProgress.buildFromNewDto(entitlement),
								entitlement.getAssetId(),
								null,
								null,
								entitlement.getId(),
								entitlement.getContent().getAsset().getSelfLink().get().getHRef(),
								videoUrl,
								"transact",
								selectedOfferVO.getType() == OfferType.EST
										? PurchaseStatus.Purchased
										: PurchaseStatus.Rented,
								assetDetailVO.getCatalogSection().or(CatalogSectionType.Na),
								assetDetailVO.getAssetType().or(AssetType.Unknown),
								assetDetailVO.getTitle(),
								assetDetailVO.getSlug(),
								-1,
								-1,
								false,
								assetDetailVO.getTitle(),
								assetDetailVO.getGenres(),
								assetDetailVO.getRatings());

				// An absent connection state counts as not connected, which selects local playback
				// preparation.
				boolean isMainChromCastAppInitialised = MainChromeCastApp.isConnected().or(false);

				controller.startActivity(isMainChromCastAppInitialised
						? NavigationController.getCastingPreparationIntent(getApplicationContext(), assetPlayable, entitlement, null)
						: NavigationController.getPlaybackPreparationIntent(controller, assetPlayable, entitlement, null, false));

				// The activity closes right after starting playback or casting preparation.
				finish();
			}

			// The back result status is set as the activity result, unless the spinner screen is
			// showing.
			@Override
			public void onNavigateBack(ScreenController<CTAHandler.Dispatcher> transactScreenController, int backResultStatus) {
				setBackPressedLogic(backResultStatus);
			}

			@Override
			public void onAddDeliveryAddress(UserAddressesContent userAddressesContent, OfferModel selectedOfferVO) {
				navigateToAddressActivity(userAddressesContent, selectedOfferVO);
			}

			@Override
			public void onChangeDeliveryAddress(UserAddressesContent userAddressesContent, OfferModel selectedOfferVO) {
				navigateToAddressActivity(userAddressesContent, selectedOfferVO);
			}

			// Builds the dialog with the application context and the policy strings, then starts
			// it from this activity.
			@Override
			public void onPolicyFAQClick() {
				Intent intent1 = NavigationController.getSkyGenericDialogIntent(
				MainAppModule.mainApp().getApplicationContext(),
				MainAppModule.mainApp().getResources().getString(R.string.policyTermsTitle),
				MainAppModule.mainApp().getResources().getString(R.string.policyTermsBody),
				AlertType.INFO);
				startActivity(intent1);
			}

			// Puts the entered code in place of the placeholder, using an empty string for a null
			// code, and then requests payment options for the resulting link.
			@Override
			public void onPromoCodeClick(String promoCode, HypermediaLink hypermediaLink, boolean showDiscountDialog) {
				final AssetDetailModel assetDetailVO =
					getPageController().getIntent().
					getParcelableExtra(PARAM_ASSET_DETAILS);

				TransactAnalyticsModule.transactAnalytics().sendPromoCodeApplyButtonClickedAnalytics(assetDetailVO.getTitle());
				String promoCodeLink = hypermediaLink.getHRef().replace(PROMOCODE_PLACEHOLDER, promoCode != null ? promoCode : "");

				final GetPaymentOptionsForOffer getPaymentOptionsForOfferCommand = new GetPaymentOptionsForOffer(
						promoCodeLink,
						requestQueue(),
						GetPaymentOptionsForOffer.getGetPaymentOptionsForOfferRequestFactory(
								objectMapper(),
								authenticatedHeaderProvider(),
								noCacheStrategy()
						)
				);

				// On success, the entered code becomes the validated code and the dialog flag
				// decides how the new price is applied.
				getPaymentOptionsForOfferCommand.execute(
						result -> handlePromoCodeSuccess(getPageController(), result.getContent(), showDiscountDialog, promoCode),
						error -> handlePromoCodeFailed(getPageController(), error)
				);
			}

			// The link is used as given, with no placeholder substitution, to fetch options
			// without the code.
			@Override
			public void onRemovePromoCode(HypermediaLink hypermediaLink) {
				TransactAnalyticsModule.transactAnalytics().sendRemovePromoCodeClicked();
				final GetPaymentOptionsForOffer getPaymentOptionsForOfferCommand = new GetPaymentOptionsForOffer(
						hypermediaLink.getHRef(),
						requestQueue(),
						getGetPaymentOptionsForOfferRequestFactory(
								objectMapper(),
								authenticatedHeaderProvider(),
								noCacheStrategy()
						)
				);

				getPaymentOptionsForOfferCommand.execute(
						result -> handleRemovePromoCodeSuccess(getPageController(), result.getContent()),
						error -> handleRemovePromoCodeError(getPageController(), error)
				);
			}

			@Override
			public void onFindOutMore() {
				navigateToSettings();
			}

			// Opens the order tracking URL from the URL provider with a view intent, which the
			// system resolves to an app such as a browser.
			@Override
			public void onTrackOrder() {
				Intent stringIntent = new Intent(Intent.ACTION_VIEW);
				stringIntent.setData(Uri.parse(
					skyUrlProvider().getTrackYourOrderUrl()
				));

				startActivity(stringIntent);
			}

			@Override
			public void onDiscoverMore() {
				navigateToHomeActivity();
			}

			@Override
			public void onSendToSkyBox(HypermediaLink hypermediaLink) {
				navigateToStb(hypermediaLink);
			}

			@Override
			public void onLinkToSkyBoxAccount() {
				navigateToLinkYourAccount();
			}

			@Override
			public void onNavigateToMyLibrary() {
				navigateToMyLibrary();
			}

			@Override
			public void onPlay(final Entitlement entitlement) {
				navigateToPlayer(entitlement);
			}

			// Only closes the purchase flow; no player is started here.
			@Override
			public void onStartWatching(final Entitlement entitlement) {
				finish();
			}

			// A PIN check action on the option sends the user to the PIN screen first. Without
			// one, the payment is posted at once with no token and no secure fields.
			@Override
			public void onContinueTransaction(final PaymentOption paymentOption,
			                                  final Optional<UserAddressesContent> userAddressesContentOptional,
											  final Optional<DeliveryAddressInfo> deliveryAddressInfoOptional,
											  final boolean isMarketingChecked,
											  final String marketingPendingAction) {
				Optional<HypermediaLink> pinValidationLink = paymentOption.tryGetTransactionPinCheckAction();
				if (pinValidationLink.isPresent()) {
					navigateToTransactPinActivity(
							getPageController(),
							paymentOption,
							pinValidationLink.get(),
							userAddressesContentOptional,
							deliveryAddressInfoOptional,
							isMarketingChecked,
							marketingPendingAction);
				} else {
					processTransaction(getPageController(), paymentOption, Optional.<String>absent(),
							userAddressesContentOptional, deliveryAddressInfoOptional, isMarketingChecked, marketingPendingAction,
							null, null);
				}
			}

			// Shows the pre-order price guarantee text in an info dialog.
			@Override
			public void onViewPreOrderPriceGuarantee() {
				Intent intent = NavigationController.getSkyGenericDialogIntent(getApplicationContext(), getString(R.string.preOrderPriceGuarantee), getString(R.string.preOrderPriceBody), AlertType.INFO);

				startActivity(intent);
			}

			// The contract screen gets the current options from the intent, and its choice returns
			// through request 1028.
			@Override
			public void onChangeContract() {
				navigateToChangeContractActivity(
					(PaymentOptionsContent) getPageController().
						getIntent().
						getParcelableExtra(PARAM_AVAILABLE_PAYMENT_OPTIONS));
			}

			// After the pending actions, result code 69 on request 1043 refreshes the payment
			// options.
			@Override
			public void onPendingActions(boolean skipable, boolean idvAction, HypermediaLink hypermediaLink) {
				Intent intent = NavigationController.getPendingActionsIntent(getPageController(), hypermediaLink.getHRef(), skipable, idvAction);
				startActivityForResult(intent, 1043);
			}

			// Only reports to analytics whether the promo code box was opened or closed.
			@Override
			public void onPromoCodeBoxOpenOrClose(String title, boolean isOpening) {
				TransactAnalyticsModule.transactAnalytics().sendAddOfferCodeClickedAnalytics(title, isOpening);
			}
		};
		getPage().setCTADispatcher(
			    CTAHandler.Dispatcher.newInstance(ctaHandler));
	}

	/**
	 * Fetches the options again after pending actions. While a validated code exists and the
	 * options have a promo link, the code is put into that link; otherwise the offer's
	 * PaymentOptions link is used. If neither exists, the command is built with an empty string.
	 */
	private void refreshPayment() {
		final OfferModel offerVO = getPageController().getIntent().getParcelableExtra(PARAM_SELECTED_OFFER);
		PaymentOptionsContent paymentOptionsContent = getPageController().getIntent().getParcelableExtra(PARAM_AVAILABLE_PAYMENT_OPTIONS);

		String promoCodeLink = "";
		if (validatedPromoCode != null && !validatedPromoCode.isEmpty()
				&& paymentOptionsContent.tryGetPromoCodeNavigationLink().isPresent()) {
			promoCodeLink = paymentOptionsContent.tryGetPromoCodeNavigationLink().get().getHRef().replace(PROMOCODE_PLACEHOLDER, this.validatedPromoCode);
		} else if (offerVO.tryGetLink(RelType.PaymentOptions).isPresent()) {
			promoCodeLink = offerVO.tryGetLink(RelType.PaymentOptions).get().getHRef();
		}

		final GetPaymentOptionsForOffer getPaymentOptionsForOfferCommand = new GetPaymentOptionsForOffer(
				promoCodeLink,
				requestQueue(),
				GetPaymentOptionsForOffer.getGetPaymentOptionsForOfferRequestFactory(
						objectMapper(),
						authenticatedHeaderProvider(),
						noCacheStrategy()
				)
		);

		// The null marketing action means the refreshed intent carries no marketing extra.
		getPaymentOptionsForOfferCommand.execute(
				result -> handleRefreshPaymentOptionsSuccess(getPageController(), result.getContent(), null),
				error -> handleRefreshPaymentError(getPageController())
		);
	}

	/**
	 * Parses the message extra of the secure callback. Unparseable JSON is logged and null is
	 * returned, and case 1047 treats null as a server error.
	 */
	private JSONObject getJSONObjectFromSecureCallback(Intent data) {
		String jsonValue = data.getStringExtra("message");
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Sends each child activity result to its flow by request code. Unknown codes return without
	 * any action, after super has run.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// Request 1002 is the send-to-box screen.
			case 1002:
				if (resultCode == RESULT_OK) {
					Toast.makeText(this, getString(R.string.stbRequestSent), Toast.LENGTH_LONG).show();
				}
				else if (resultCode == 30){
					// Result 30 from the send-to-box screen is reported as a toast through the
					// error handler module.
					ErrorHandlerModule.errorHandler(69).handleError(26, ErrorMessageType.Toast);
				}
				break;
			// Request 1014 is the link-account screen, started either from the confirmation screen
			// or from the promo dialog (case 1040).
			case 1014:
				if(resultCode == RESULT_OK){
					Toast.makeText(this, getString(R.string.linkedAccountSuccess), Toast.LENGTH_LONG).show();
					TransactAnalyticsModule.transactAnalytics().setTransactConfirmationLinkYourAccount(this);
				} else if(resultCode == RESULT_CANCELED){
					TransactAnalyticsModule.transactAnalytics().setTransactConfirmationCancelLinkYourAccount(this);
					Toast.makeText(this, AnalyticsForErrorMessage.LINKED_ACCOUNT_FAILED.getMessage(), Toast.LENGTH_LONG).show();

					// A cancelled link clears the promo code field, but only when the summary is
					// the current screen.
					if (getPage().getCurrentScreen() instanceof OrderSummaryScreen) {
						((OrderSummaryScreen) getPage().getCurrentScreen()).clearPromoCodeEditText();
					}
				}
				break;
			case 1028:
				if (resultCode == RESULT_OK) {
					// The contract screen returns its choice in the selectedOption extra.
					PaymentOption paymentOption = data.getParcelableExtra("selectedOption");
					PaymentOptionsContent paymentOptionsContent = getIntent().getParcelableExtra(PARAM_AVAILABLE_PAYMENT_OPTIONS);

					// The contract screen returns the selected option only. The summary uses it in
					// place of the preferred option and is shown without addresses.
					showOrderSummary(this, paymentOption, Optional.<UserAddressesContent>absent(), Optional.<DeliveryAddressInfo>absent(), paymentOptionsContent.getPrice());
				}
				break;
			case 1043:
				// Shows the summary spinner while the options are fetched again. The cast assumes
				// the summary is the current screen.
				if (resultCode == 69) {
					((OrderSummaryScreen) getPage().getCurrentScreen()).setSpinnerVisibilityState(View.VISIBLE);
					refreshPayment();
				}
				break;
			case 1017:
				if (resultCode == RESULT_OK) {
					// The chosen address is converted into a DeliveryAddressInfo, and the summary
					// is shown with both the full list and that explicit address.
					final AddressInfo addressInfo = data.getParcelableExtra("selectedAddress");
					UserAddressesContent addressesContent = data.getParcelableExtra("userAddresses");
					PaymentOptionsContent paymentOptionsContent = getIntent().getParcelableExtra(PARAM_AVAILABLE_PAYMENT_OPTIONS);

					showOrderSummary(this, paymentOptionsContent.getPreferred(), Optional.of(addressesContent), Optional.of(DeliveryAddressInfo.buildFromAddressInfo(addressInfo)), paymentOptionsContent.getPrice());
				}
				break;
			case 1030:
				if (resultCode == RESULT_OK) {
					// The PIN screen sends back the context it was given plus the token. A missing
					// token becomes absent through fromNullable.
					final PaymentOption paymentOption = data.getParcelableExtra("paymentOption");
					final String token = data.getStringExtra("token");
					String marketingPendingAction = data.getStringExtra("marketingPendingAction");
					boolean isMarketingChecked = data.getBooleanExtra("marketingIsCheck", false);
					final DeliveryAddressInfo deliveryAddressInfo = data.getParcelableExtra("deliveryAddresses");
					final UserAddressesContent userAddressesContent = data.getParcelableExtra("userAddresses");

					processTransaction(this,
							paymentOption,
							Optional.fromNullable(token),
							Optional.fromNullable(userAddressesContent),
							Optional.fromNullable(deliveryAddressInfo),
							isMarketingChecked,
							marketingPendingAction,
							null,
							null);

				}
				break;

			case 1047:
				// Result 77 is secure success and 78 is cancel. Any other result is ignored.
				if (resultCode == 77) {
					Log.d("SecureProtocol", "onactivityResult, " + "SECURE_PROTOCOL_CALLBACK_SUCCESS");

					PaymentOption paymentOption = getPageController().getIntent().getParcelableExtra(PARAM_SECURE_PAYMENT_OPTIONS);
					String pinToken = getPageController().getIntent().getStringExtra(PARAM_SECURE_PIN_TOKEN);
					UserAddressesContent addressesContent = getPageController().getIntent().getParcelableExtra(PARAM_SECURE_USER_ADDRESS);
					DeliveryAddressInfo addressInfo = getPageController().getIntent().getParcelableExtra(PARAM_SECURE_DELIVERY_ADDRESS);
					boolean isMarketingChecked = getPageController().getIntent().getBooleanExtra(PARAM_SECURE_IS_MARKETING, false);
					String marketingLink = getPageController().getIntent().getStringExtra(PARAM_SECURE_MARKETING_LINK);

					// A null JSON object ends the flow with a ServerError. When a key is missing,
					// getString throws and the exception is caught, so PaRes or MD stays absent
					// while the payment is still posted.
					JSONObject jsonObject = getJSONObjectFromSecureCallback(data);
					Optional<String> pares = Optional.absent();
					Optional<String> md = Optional.absent();

					if (jsonObject != null) {
						try {
							pares = Optional.fromNullable(jsonObject.getString("PaRes"));
							md = Optional.fromNullable(jsonObject.getString("MD"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						handleTransactionError(getPageController(), new ServerError());
						return;
					}

					// The payment is posted again, now with the secure fields, using the context
					// parked before the secure step.
					processTransaction(getPageController(),
							paymentOption,
							Optional.fromNullable(pinToken),
							Optional.fromNullable(addressesContent),
							Optional.fromNullable(addressInfo),
							isMarketingChecked,
							marketingLink,
							pares.orNull(),
							md.orNull());

				} else if (resultCode == 78) {
					Log.d("SecureProtocol", "onactivityResult, " + "SECURE_PROTOCOL_CALLBACK_CANCEL");

					// A cancelled secure step returns to the summary with the addresses saved
					// before it started.
					PaymentOptionsContent paymentOptionsContent = (PaymentOptionsContent) getIntent().getParcelableExtra(PARAM_AVAILABLE_PAYMENT_OPTIONS);
					UserAddressesContent addressesContent = getPageController().getIntent().getParcelableExtra(PARAM_SECURE_USER_ADDRESS);
					DeliveryAddressInfo addressInfo = getPageController().getIntent().getParcelableExtra(PARAM_SECURE_DELIVERY_ADDRESS);
					showOrderSummary(this, paymentOptionsContent.getPreferred(), Optional.fromNullable(addressesContent), Optional.fromNullable(addressInfo), paymentOptionsContent.getPrice());
				}
				break;

			case 1040:
				// Result 61 links now, using the same intent and request code as
				// navigateToLinkYourAccount, so case 1014 handles the outcome.
				if (resultCode == 61) {
					TransactAnalyticsModule.transactAnalytics().sendPromoCodePopUpMessageDisplayedAnalytics(ANALYTICS_LINK_ACCOUNT,
							getPageController().getString(R.string.promoCodeError_promocodeLinkedAccountRequired),
							ANALYTICS_YES);

					getPageController().startActivityForResult(NavigationController.getWebExternalIntent(getPageController(), WebExternalActivity.State.LinkMyAccount), 1014);
				} else if (resultCode == 65) {
					// Result 65 postpones linking and clears the code field when the summary is
					// showing.
					TransactAnalyticsModule.transactAnalytics().sendPromoCodePopUpMessageDisplayedAnalytics(ANALYTICS_LINK_ACCOUNT,
							getPageController().getString(R.string.promoCodeError_promocodeLinkedAccountRequired),
							ANALYTICS_NO);

					if (getPage().getCurrentScreen() instanceof OrderSummaryScreen)
						((OrderSummaryScreen) getPage().getCurrentScreen()).clearPromoCodeEditText();
				}
				break;

			case 1041:
				// Result 63 declines the new discount. The offer's own payment options are fetched
				// without a code and handled like a promo removal.
				if (resultCode == 63) {
					TransactAnalyticsModule.transactAnalytics().sendPromoCodePopUpMessageDisplayedAnalytics(
							ANALYTICS_PREVIOUS_DISCOUNT,
							getPageController().getString(R.string.promoCodeError_change_discount),
							ANALYTICS_NO);

					OfferModel offerVO = getPageController().getIntent().getParcelableExtra(PARAM_SELECTED_OFFER);
					final GetPaymentOptionsForOffer getPaymentOptionsForOfferCommand = new GetPaymentOptionsForOffer(
							offerVO.tryGetLink(RelType.PaymentOptions).get(),
							requestQueue(),
							GetPaymentOptionsForOffer.getGetPaymentOptionsForOfferRequestFactory(
									objectMapper(),
									authenticatedHeaderProvider(),
									noCacheStrategy()
							)
					);
					getPaymentOptionsForOfferCommand.execute(
							result -> handleRemovePromoCodeSuccess(getPageController(), result.getContent()),
							error -> handleRemovePromoCodeError(getPageController(), error)
					);

				} else if (resultCode == 64) {
					// Result 64 keeps the new discount. It uses the options stored in the field by
					// handlePromoCodeSuccess, which the dialog result does not carry.
					TransactAnalyticsModule.transactAnalytics().sendPromoCodePopUpMessageDisplayedAnalytics(
							ANALYTICS_PREVIOUS_DISCOUNT,
							getPageController().getString(R.string.promoCodeError_change_discount),
							ANALYTICS_YES);
					OrderSummaryScreen orderSummaryScreen = (OrderSummaryScreen) getPage().getCurrentScreen();
					orderSummaryScreen.onPromoCodeAddedWithSuccess(getPageController(), paymentOptionsContent);
				}
				break;
			// Codes not matched above leave the activity untouched.
			default:
				// ignore other results
				return;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Back actions are ignored while the spinner is showing, so a running payment or fetch cannot
	 * be left from the screen. Otherwise the status is set as the activity result before going
	 * back.
	 */
	private void setBackPressedLogic(final int backResultStatus) {
		if(getPage().getCurrentScreen() instanceof SpinnerScreen) {
			return;
		}

		setResult(backResultStatus);
		onBackPressed();
	}

	@Override
	public void onAlertDialogResult(final int requestCode, final int resultCode, final boolean calledByDismiss, final Bundle arguments) {
		if (resultCode == 58){
			startActivity(NavigationController.getSettingsIntent(this, ContentType.SettingsTermsConditions));
		}
	}

	/**
	 * Logs a non-fatal exception through FirebaseEventLogger. When neither the options nor the
	 * preferred option is null, the message contains only its prefix.
	 */
	private void setCrashlyticsReport(PaymentOptionsContent paymentOptionsContent){
		String messageError = "Invalid paymentOptionsContent: ";
		if(paymentOptionsContent == null){
			messageError += "paymentOptionsContent is null";
		}else if(paymentOptionsContent.getPreferred() == null){
			messageError += "paymentOptionsContent.getPreferred() is null";
		}
		FirebaseEventLogger.logNonFatal(new NullPointerException(messageError));
	}

	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
	}

	/**
	 * Gets the error type from the error response body. With no network response the type is
	 * timeout. A body that fails to parse, or that has no content, leaves the type null.
	 * ApiErrorUtils then maps the type and prefix to a label; for example, a VolleyError built
	 * with no response yields the timeout label for the given prefix.
	 */
	private static String getErrorMessage(VolleyError volleyError, String prefix) {
		String errorType = null;

		if (volleyError.networkResponse != null) {
			try {
				// A fresh ObjectMapper is created here rather than using the shared one from
				// ObjectMapperModule.
				final ServerResponse serverErrorResponse =
					new ObjectMapper().readValue(
						volleyError.networkResponse.data,
						ServerResponse.class
					);

				if (serverErrorResponse != null && serverErrorResponse.getContent() != null) {
					errorType = serverErrorResponse.getContent().getType();
				}
			} catch (IOException e) {
				Log.d("PARSE", "Failed to parse error data from server.");
			}
		} else {
			errorType = "timeout";
		}

		Log.w(TAG, String.format("getErrorMessage(prefix:%s) [errorType:%s]", prefix, errorType));

		return ApiErrorUtils.getLabelFor(MainAppModule.resources(), errorType, prefix);
	}

	/**
	 * The cast context is looked up again each time the activity starts.
	 */
	@Override
	protected void onStart(){
		super.onStart();
		initChromecastContext();
	}

	/**
	 * Stores the cast context when casting is enabled, and builds the state listener only when
	 * that context is present.
	 */
	public void initChromecastContext() {
		boolean isMainChromCastAppInitialised = MainChromeCastApp.isEnabled();
		if (isMainChromCastAppInitialised) {
			mCastContext = Optional.fromNullable(MainChromeCastApp.getInstance().getCastContext(this));
			mCastContext.ifPresent(castContext -> initChromeCast());
		} else {
			mCastContext = Optional.absent();
		}
	}

	/**
	 * Adds the cast button items only when casting is enabled, and returns true only in that case.
	 * The cast components are shown when a cast context exists and its state is not
	 * NO_DEVICES_AVAILABLE.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		this.menu = menu;

		boolean isMainChromCastAppInitialised = MainChromeCastApp.isEnabled();
		if (isMainChromCastAppInitialised) {
			getMenuInflater().inflate(R.menu.toolbar_items, menu);
			MenuItem mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
			MediaRouteActionProvider mediaRouteActionProvider =
					(MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem);
			mediaRouteActionProvider.setDialogFactory(new CustomMediaRouteDialogFactory());
			// Reads the state directly, because the listener reports only later changes.
			boolean displayCastToolbar = mCastContext.isPresent() && mCastContext.get().getCastState() != CastState.NO_DEVICES_AVAILABLE ? true : false;
			mSkyToolbar.setVisibilityCastingComponents(displayCastToolbar);
			return true;
		}
		return false;
	}

	/**
	 * Puts the toolbar's cast bar in place as the action bar with no title. It then creates a
	 * listener that shows or hides the cast components as devices appear or disappear.
	 */
	public void initChromeCast() {
		if (mSkyToolbar != null) {
			setSupportActionBar(mSkyToolbar.getChromeCastToolbar());
			final ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(null);
			}

			mCastStateListener = newCastState -> {
				Log.i(TAG, String.format("onCastStateChanged - newState: [%s]", newCastState));

				if (newCastState == CastState.NO_DEVICES_AVAILABLE) {
					mSkyToolbar.setVisibilityCastingComponents(false);
				} else {
					mSkyToolbar.setVisibilityCastingComponents(true);
				}

				// Invalidating the menu makes onCreateOptionsMenu run again, which recomputes the
				// cast button visibility.
				invalidateOptionsMenu();
			};
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		addCastStateListener();
	}

	/**
	 * Does nothing until both the listener and the cast context exist.
	 */
	public void addCastStateListener() {
		if (mCastStateListener != null) {
			mCastContext.ifPresent(
					castContext -> castContext.addCastStateListener(mCastStateListener)
			);
		}
	}

	/**
	 * Removes the listener added in onResume, so state changes are not delivered while the
	 * activity is paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mCastStateListener != null) {
			mCastContext.ifPresent(
					castContext -> castContext.removeCastStateListener(mCastStateListener)
			);
		}
	}

	/**
	 * Must be called before initChromeCast for the cast bar and listener to be set up.
	 */
	public void setToolbar(Toolbar mChromeCastToolbar) {
		this.mSkyToolbar = mChromeCastToolbar;
	}

	/**
	 * Inflates the cast items into the menu saved earlier. It returns early when casting is
	 * disabled or onCreateOptionsMenu has not run yet. Visibility is set by the same state check
	 * as in onCreateOptionsMenu.
	 */
	public void displayChromecastToolbar() {
		boolean isMainChromCastAppInitialised = MainChromeCastApp.isEnabled();
		if (!isMainChromCastAppInitialised || menu == null) {
			return;
		}

		getMenuInflater().inflate(R.menu.toolbar_items, menu);
		MenuItem mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
		MediaRouteActionProvider mediaRouteActionProvider =
				(MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem);
		mediaRouteActionProvider.setDialogFactory(new CustomMediaRouteDialogFactory());
		boolean displayCastToolbar = mCastContext.isPresent() && mCastContext.get().getCastState() != CastState.NO_DEVICES_AVAILABLE ? true : false;
		mSkyToolbar.setVisibilityCastingComponents(displayCastToolbar);
	}
}
