/*
 * Pairs one catalog item with the entitlement that goes with it, as one entry in a user's library.
 * Both parts are set only through the public constructor.
 */
package com.welravel.skystore.core.model.vo.server.mylibrary;

import com.welravel.skystore.core.model.vo.server.catalog.ServerCatalogItem;
import com.welravel.skystore.core.model.vo.server.entitlement.ServerEntitlement;

public class ServerMyLibraryAsset {
    private ServerCatalogItem asset;
    private ServerEntitlement entitlement;

    public ServerMyLibraryAsset(ServerCatalogItem asset, ServerEntitlement entitlement) {
        this.asset = asset;
        this.entitlement = entitlement;
    }

    private ServerMyLibraryAsset(){}

    public ServerCatalogItem getAsset() {
        return asset;
    }

    public ServerEntitlement getEntitlement() {
        return entitlement;
    }
}
