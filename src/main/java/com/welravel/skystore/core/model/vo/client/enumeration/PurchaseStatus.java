/*
 * Ownership states, with fromString mapping the purchase and rental resource labels to Purchased
 * or Rented.
 */
package com.welravel.skystore.core.model.vo.client.enumeration;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;

public enum PurchaseStatus {
	
	NotPurchased, 
	Purchased, 
	Rented,
	PurchasedRented;
	
	public static PurchaseStatus fromString(final String value) {

		// Exact, case-sensitive matching, unlike EntitlementType.fromCode; null falls through to
		// PurchasedRented.
		if (MainAppModule.mainApp().getString(R.string.constant_est_label).equals(value)) {
			return Purchased;
		}
		if (MainAppModule.mainApp().getString(R.string.constant_tvod_label).equals(value)) {
			return Rented;
		}
		
		// any other value is treated as both purchased and rented
		return PurchasedRented;
	}
	
}
