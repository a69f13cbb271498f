/*
 * Holds the library as a list of asset and entitlement pairs, stored and returned as the same list
 * reference.
 */
package com.welravel.skystore.core.model.vo.server.mylibrary;

import java.util.List;

public class ServerMyLibraryAssetsList {
    private List<ServerMyLibraryAsset> entitlementsAssets;
    public ServerMyLibraryAssetsList(List<ServerMyLibraryAsset> entitlementsAssets) {
        this.entitlementsAssets = entitlementsAssets;
    }

    private ServerMyLibraryAssetsList() {
    }

    public List<ServerMyLibraryAsset> getEntitlementsAssets() {
        return entitlementsAssets;
    }
}
