/*
 * Pairs a list of ServerSubMenuItem entries with a PagingInfo; the private constructor can only be
 * reached through reflection.
 */
package com.welravel.skystore.core.model.vo.server.catalog;

import com.welravel.skystore.models.PagingInfo;

import java.util.List;

public class ServerCatalogMetaList {

	private List<ServerSubMenuItem> index;
	private PagingInfo paging;
	
	private ServerCatalogMetaList()
	{
		
	}
	
	/**
	 * Stores both arguments by reference, with no null checks.
	 */
	public ServerCatalogMetaList(List<ServerSubMenuItem> index, PagingInfo paging)
	{
		this.index = index;
		this.paging = paging;
	}

	public List<ServerSubMenuItem> getIndex() {
		return index;
	}

	public PagingInfo getPaging() {
		return paging;
	}
}
