/*
 * Entitlement filter choices, each with a query parameter value, a title string resource and an
 * integer result code.
 */
package com.welravel.skystore.core.model.vo.client.enumeration;

import com.welravel.skystore.core.R;

public enum FilterOption {
	
	/**
	 * ALL has a null query value, so callers of getQueryParamValue must handle null. RENT and BUY
	 * use fixed literals rather than resource labels.
	 */
	ALL(null, R.string.filterChoiceAll, 18),
	RENT("TVOD", R.string.filterChoiceRental, 20),
	BUY("EST", R.string.filterChoicePurchase, 19);
	
	private final String queryParamValue;
	private final int titleId;	
	private final int resultCode;
	
	private FilterOption(final String queryParamValue, final int titleId, final int resultCode) {
		this.queryParamValue = queryParamValue;
		this.titleId = titleId;
		this.resultCode = resultCode;
	}

	public String getQueryParamValue() {
		return queryParamValue;
	}

	public int getTitleId() {
		return titleId;
	}

	public int getResultCode() {
		return resultCode;
	}
	
}
