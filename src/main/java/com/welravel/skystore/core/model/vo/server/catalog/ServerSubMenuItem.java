package com.welravel.skystore.core.model.vo.server.catalog;

import com.welravel.skystore.models.HypermediaLink;

import java.util.List;

/**
 * One entry of a catalogue page's index (ServerCatalogMetaList): a sub-menu's label and the links to its page.
 */
public class ServerSubMenuItem {

	private String label;
	private List<HypermediaLink> links;

	private ServerSubMenuItem()
	{

	}

	public String getLabel() {
		return label;
	}

	public List<HypermediaLink> getLinks() {
		return links;
	}
}
