/*
 * Two entitlement kinds whose codes are resource labels read at enum initialization, with
 * converters between codes, constant names and lists.
 */
package com.welravel.skystore.core.model.vo.client.enumeration;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;

import java.util.ArrayList;
import java.util.List;

public enum EntitlementType {
	
	Purchase(MainAppModule.mainApp().getString(R.string.constant_est_label)),
	Rental(MainAppModule.mainApp().getString(R.string.constant_tvod_label));

	private final String code;

	private EntitlementType(final String code) {
		this.code = code;
	}
	
	public static EntitlementType fromCode(final String value) {

		// Case-insensitive check for the Rental code only. Null, the Purchase code and any unknown
		// string all give Purchase.
		if (value != null && value.equalsIgnoreCase(Rental.code())) {
				return Rental;
		}
		
		return Purchase;
	}

	public String code() {
		return this.code;
	}

	/**
	 * Collects each constant's name via toString, so [Rental, Purchase] gives ["Rental",
	 * "Purchase"]. A null list gives an empty one.
	 */
	public static ArrayList<String> getOrdinals(final List<EntitlementType> entitlements) {
		
		ArrayList<String> result = new ArrayList<String>();
		
		if (entitlements != null) {
			for (EntitlementType type : entitlements) {
				result.add(type.toString());
			}
		}

		return result;
	}
	
	/**
	 * Reverses getOrdinals via valueOf, so names must match exactly. An unknown name throws
	 * IllegalArgumentException and a null element throws NullPointerException.
	 */
	public static ArrayList<EntitlementType> getListFromStrings(List<String> entitlements) {

		ArrayList<EntitlementType> result = new ArrayList<EntitlementType>();
		
		if (entitlements != null) {
			for (String string : entitlements) {
				result.add(EntitlementType.valueOf(string));
			}
		}

		return result;
	}

}
