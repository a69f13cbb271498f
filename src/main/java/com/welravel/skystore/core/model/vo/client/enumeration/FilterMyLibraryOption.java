/*
 * Library filter choices, each pairing a title string resource with an integer result code.
 */
package com.welravel.skystore.core.model.vo.client.enumeration;

import com.welravel.skystore.core.R;

public enum FilterMyLibraryOption {
	
	/**
	 * ALL shares result code 18 with FilterOption.ALL.
	 */
	ALL(R.string.filterChoiceAll, 18),
	MOVIES(R.string.filterChoiceMovies, 48),
	ENTERTAINMENT(R.string.filterChoiceEntertainment, 49),	
	DOWNLOADS(R.string.filterChoiceDownloads, 50);

	
	private final int titleId;	
	private final int resultCode;
	
	private FilterMyLibraryOption(final int titleId, final int resultCode) {
		this.titleId = titleId;
		this.resultCode = resultCode;
	}

	public int getTitleId() {
		return titleId;
	}

	public int getResultCode() {
		return resultCode;
	}
	
}
