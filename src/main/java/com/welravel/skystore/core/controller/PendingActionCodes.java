/*
 * String codes naming pending account steps: marketing consent, payment account setup (two codes),
 * adult and transaction PIN setup, and terms acceptance.
 */
package com.welravel.skystore.core.controller;

public class PendingActionCodes {

	public static final String PENDING_ACTION_MARKETING = "acceptMarketingPermissions";

	public static final String PAYMENT_ACCOUNT = "setupPaymentAccount";
	public static final String PAYMENT_ACCOUNT_OLD = "setupMppAccount";
	public static final String ADULT_PIN = "adultPinSet";
	public static final String TRANSACT_PIN = "transactionPinSet";
	public static final String ACCEPT_TNC = "acceptTandC";
}
