/*
 * Library tabs, each binding two empty-state text resources, a filter and the ContentType it
 * stands for; fromContentType maps a content type back to its tab. Filters are fetched from
 * MyLibraryFilterModule when the enum initializes.
 */
package com.welravel.skystore.core.model.vo.client.enumeration;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.filter.MyLibraryFilter;
import com.welravel.skystore.core.module.model.filter.MyLibraryFilterModule;

public enum MyLibraryTab {
	/**
	 * Each tab passes the same resource for both empty texts, so the two getters return equal ids.
	 */
	MOVIES(R.string.emptyMyLibraryNeverRented,R.string.emptyMyLibraryNeverRented,MyLibraryFilterModule.moviesMyLibraryFilter(), ContentType.MyMovies),
	ENTERTAINMENT( R.string.emptyMyLibraryPurchased,R.string.emptyMyLibraryPurchased,MyLibraryFilterModule.entertainmentMyLibraryFilter(), ContentType.MyTV),
	/**
	 * DOWNLOADS has no filter, so getFilter returns null for it.
	 */
	DOWNLOADS(R.string.emptyMyLibraryDownloads, R.string.emptyMyLibraryDownloads, null, ContentType.MyDownloads);

	private final int emptyTextId;
	private final int emptyWithExpiredItemstext;
	private final MyLibraryFilter filter;
	private final ContentType contentType;

	private MyLibraryTab(final int emptyTextId, final int emptyWithExpiredItemsTextId,
			final MyLibraryFilter filter, final ContentType contentType) {
		this.emptyTextId = emptyTextId;
		this.emptyWithExpiredItemstext = emptyWithExpiredItemsTextId;
		this.filter = filter;
		this.contentType = contentType;
	}

	public int getEmptyWithExpiredItemsText() {
		return emptyWithExpiredItemstext;
	}
	
	public int getEmptyTextId() {
		return emptyTextId;
	}

	public MyLibraryFilter getFilter() {
		return filter;
	}
	
	/**
	 * Compares by nav id through ContentType.equals(ContentType). Returns null for a null argument
	 * or for a type that no tab carries.
	 */
	public static MyLibraryTab fromContentType(final ContentType contentType) {
		
		if (contentType != null) {
			for (MyLibraryTab candidate : MyLibraryTab.values()) {
				
				if (contentType.equals(candidate.contentType)) {
					return candidate;
				}
			}
		}
		
		return null;
	}
	
}
