/*
 * Supplies an adder that puts sort and filter parameters into catalog URLs. A new adder is built
 * on every call, around the preferences returned by the preferences module.
 */
package com.welravel.skystore.core.module.model.url;

import com.welravel.skystore.core.model.url.SortAndFilterUrlParameterAdder;
import com.welravel.skystore.core.model.url.UrlParameterAdder;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;

/**
 * Provides {@link com.welravel.skystore.core.model.url.SortAndFilterUrlParameterAdder}.
 */
public class CatalogUrlProviderModule {

    public static UrlParameterAdder sortAndFilterUrlParameterAdder() {
        return new SortAndFilterUrlParameterAdder(SkyPreferencesModule.skyPreferences());
    }
}
