/*
 * Package-private factory that builds a new page or screen on every call. It is used by
 * FranchisePageController's default constructor and by FranchisePage.
 */
package com.welravel.skystore.presentation.franchise;

import com.welravel.skystore.models.catalog.AssetDetailModel;

class Module {
    public static FranchisePage franchisePage() {
        return new FranchisePage();
    }

    public static SpinnerScreen spinnerScreen() {
        return new SpinnerScreen();
    }

    public static FranchiseScreen franchiseScreen(AssetDetailModel assetDetails) {
        return new FranchiseScreen(assetDetails);
    }
}
