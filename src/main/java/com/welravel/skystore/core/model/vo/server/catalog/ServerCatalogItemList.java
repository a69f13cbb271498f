/*
 * Groups a list of ServerCatalogItem assets under an id, a link relation and a label, together
 * with a total asset count.
 */
package com.welravel.skystore.core.model.vo.server.catalog;

import java.util.List;

public class ServerCatalogItemList {

	private String id;
	private String rel;
	private String label;
	private List<ServerCatalogItem> assets;
	/**
	 * Stored apart from assets, so it can differ from assets.size(), for example when only one
	 * page of a longer list is held; nothing here checks that they agree.
	 */
	private int totalAssetCount;
	
	private ServerCatalogItemList()
	{
		
	}
	
	public ServerCatalogItemList(String id, String rel, String label, List<ServerCatalogItem> assets, int totalAssetCount)
	{
		this.id = id;
		this.rel = rel;
		this.label = label;
		this.assets = assets;
		this.totalAssetCount = totalAssetCount;
	}

	public String getId() {
		return id;
	}

	public String getRel() {
		return rel;
	}

	public String getLabel() {
		return label;
	}

	public List<ServerCatalogItem> getAssets() {
		return assets;
	}

	public int getTotalAssetCount() {
		return totalAssetCount;
	}
}
