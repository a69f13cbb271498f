/*
 * Sort choices, each with a query parameter value, a title string resource and an integer result
 * code.
 */
package com.welravel.skystore.core.model.vo.client.enumeration;

import com.welravel.skystore.core.R;

public enum SortOption {
	
	/**
	 * Query values are fixed literals rather than resource strings, so they do not change with the
	 * app's resources.
	 */
	LATEST("latest", R.string.sortChoiceLatest, 16),
	TITLE("title", R.string.sortChoiceAToZ, 17)
	;
	
	private final String queryParamValue;
	private final int titleId;	
	private final int resultCode;
	
	private SortOption(final String queryParamValue, final int titleId, final int resultCode) {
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
