/*
 * Fetches the user's payment accounts from the URL saved under "paymentaccount" and writes derived
 * values back to preferences. These are the voucher balance label, the complete-setup link, and
 * the payment setup and details endpoints. An unauthorized error is handed to the authentication
 * error handler, which can retry with the same success callback. Success then notifies the
 * side-menu listener, while failures are only logged.
 */
package com.welravel.skystore.core.controller;

import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.core.controller.error.AuthenticationErrorHandler;
import com.welravel.skystore.core.module.model.AuthenticationErrorHandlerModule;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.core.util.ConverterUtils;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.user.details.PaymentAccounts;
import com.welravel.skystore.models.user.details.PaymentAccountsDto;
import com.welravel.skystore.services.platform.user.details.GetPaymentAccounts;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProcessPaymentAccount {

	public static final String TAG = ProcessPaymentAccount.class.getSimpleName();

	private SkyPreferences skyPreferences;
	private OnPaymentAccountSideMenuListener onPaymentAccountSideMenuListener;

	public ProcessPaymentAccount(SkyPreferences skyPreferences, OnPaymentAccountSideMenuListener onPaymentAccountSideMenuListener) {
		this.skyPreferences = skyPreferences;
		this.onPaymentAccountSideMenuListener = onPaymentAccountSideMenuListener;
	}

	public void getPaymentAccountRequest() {
		Log.i(TAG, "paymentAccount requested");

		// An empty default means no URL has been stored; that is treated as an error and no
		// request is sent.
		final String url = skyPreferences.getString("paymentaccount", "");

		if (url.isEmpty()) {
			callbackErrorPaymentAccount();
			return;
		}

		final GetRequestFactory<PaymentAccountsDto> getPaymentAccountsRequestFactory =
				GetPaymentAccounts.getGetPaymentAccountsRequestFactory(
						ObjectMapperModule.objectMapper(),
						HeaderProviderModule.authenticatedHeaderProvider(),
						CacheStrategyModule.noCacheStrategy()
				);

		final GetPaymentAccounts paymentAccounts = new GetPaymentAccounts(url, RequestQueueModule.requestQueue(), getPaymentAccountsRequestFactory);

		// The first attempt and the retry after re-authentication both end in
		// callbackSuccessPaymentAccount, so preferences are populated the same way either way.
		paymentAccounts.execute(dto -> callbackSuccessPaymentAccount(dto), error -> {
					if (AuthenticationErrorHandler.isUnauthorizedError(error)) {
						// The request object itself is passed so the handler can run it again; a
						// failed retry is only logged.
						AuthenticationErrorHandlerModule.authenticationErrorHandler().handleAuthenticationError(
								paymentAccounts,
								dto -> callbackSuccessPaymentAccount(dto),
								retryError -> callbackErrorPaymentAccount()
						);
					} else {
						callbackErrorPaymentAccount();
					}
				}
		);
	}

	private void callbackSuccessPaymentAccount(PaymentAccountsDto paymentAccountsDto) {
		Log.i(TAG, "paymentInfoListener.onResponse");

		// All preferences are written before the listener is told, so it reads the updated values.
		populateDigitalWalletBalance(paymentAccountsDto);
		populateCompletePaymentAccountSetupIfAny(paymentAccountsDto);
		populateCreditCardLinks(paymentAccountsDto);

		if (onPaymentAccountSideMenuListener != null) {
			onPaymentAccountSideMenuListener.onPaymentAccountProcessedWithSuccess();
		} else {
			// A missing listener is reported as a non-fatal event instead of throwing, after
			// preferences are already updated.
			FirebaseEventLogger.logNonFatal(new NullPointerException("onPaymentAccountSideMenuListener is null!"));
		}
	}

	private void populateCompletePaymentAccountSetupIfAny(PaymentAccountsDto paymentAccountsDto) {
		final Optional<HypermediaLink> completePaymentAccountSetupIfAny = paymentAccountsDto.getContent().getCompletePaymentAccountSetupIfAny();
		// Writes null when the link is absent instead of leaving the key untouched.
		skyPreferences.addOrUpdateString("completePaymentAccountSetup", completePaymentAccountSetupIfAny.isPresent() ? completePaymentAccountSetupIfAny.get().getHRef() : null);
	}

	private void populateDigitalWalletBalance(PaymentAccountsDto paymentAccountsDto) {
		final PaymentAccounts paymentAccountsDTO = getDigitalWalletAccountModel(paymentAccountsDto);
		if (paymentAccountsDTO != null) {
			// An empty balance gives an empty string; otherwise it is rounded up to two decimals,
			// e.g. "12.341" becomes "12.35", "5" becomes "5.00", and "-1.234" becomes "-1.23".
			BigDecimal balance = !paymentAccountsDTO.getBalance().isEmpty() ? new BigDecimal(paymentAccountsDTO.getBalance()) : null;
			String balanceString = balance != null ? String.valueOf(balance.setScale(2, RoundingMode.CEILING)) : "";
			// With a currency symbol the label is built from the symbol and balance string;
			// without one a parameterless label is built from preferences.
			if (!paymentAccountsDTO.getCurrencySymbol().isEmpty()) {
				ConverterUtils.addVouchersLabelWithParameters(paymentAccountsDTO.getCurrencySymbol(), balanceString);
			} else {
				ConverterUtils.addVouchersLabelWithoutParameters(skyPreferences);
			}
		} else {
			// With no digital wallet account the stored balance is set to an empty string.
			skyPreferences.addOrUpdateString("digitalwalletbalance", "");
		}
	}

	private PaymentAccounts getDigitalWalletAccountModel(PaymentAccountsDto paymentAccountsDto) {
		return paymentAccountsDto.getContent().getDigitalWalletPaymentAccountIfAny().orNull();
	}

	private PaymentAccounts getCreditCardAccountModel(PaymentAccountsDto paymentAccountsDto) {
		return paymentAccountsDto.getContent().getCreditCardPaymentAccountIfAny().orNull();
	}

	/**
	 * Only logs; the listener gets no callback on failure.
	 */
	private void callbackErrorPaymentAccount() {
		Log.e(TAG, "paymentAccount.onError");
	}

	private void populateCreditCardLinks(PaymentAccountsDto paymentAccountsDto) {

		final Optional<HypermediaLink> paymentSetupLinks = paymentAccountsDto.getContent().getPaymentSetupIfAny();
		final Optional<HypermediaLink> paymentDetailsLinks = paymentAccountsDto.getContent().getPaymentDetailsIfAny();
		// Each endpoint is written only when its link is present, so an absent link leaves any
		// previously stored endpoint in place.
		if (paymentSetupLinks.isPresent()) {
			final String url = paymentSetupLinks.get().getHRef();
			skyPreferences.addOrUpdateString("endpointmpp", url);
		}

		if (paymentDetailsLinks.isPresent()) {
			final String url = paymentDetailsLinks.get().getHRef();
			skyPreferences.addOrUpdateString("endpointmppinfo", url);
		}
	}

}
